/*
 * Holds a fixed catalogue of 35 collage layouts, each an array of ViewRect values built from four
 * numbers between 0 and 1 and a boolean. If the four numbers are read as the left, top, right and
 * bottom edges within a unit square, the rects of every layout cover that square with no gaps and
 * no overlaps. In every layout the first rect gets true and every later rect gets false.
 * VIEW_RECTS gathers all layouts into one array so a layout can be picked by index.
 */
package com.app.beautycam.ui.edit.view.collage;

/**
 * Has no methods or instance state. Reading any field triggers class initialization, which builds
 * every array at once.
 */
public class ViewRects
{
    /**
     * Two halves side by side. The shared edge .5 appears as the right edge of the first rect and
     * the left edge of the second; any new layout must match edges this way or a gap or overlap
     * appears.
     */
    public static final ViewRect[] VIEW_RECTS_1 = {new ViewRect ( 0 ,  0 , .5f,  1f, true),
                                            new ViewRect (.5f,  0 ,  1f,  1f, false)};
    /**
     * The same split turned on its side: a top half over a bottom half, with .5 now in the second
     * and fourth arguments.
     */
    public static final ViewRect[] VIEW_RECTS_2 = {new ViewRect ( 0 ,  0 ,  1f, .5f, true),
                                            new ViewRect ( 0 , .5f,  1f,  1f, false)};
    /**
     * A left half beside a right column that is cut at y = .5. The rects are listed as left, upper
     * right, lower right.
     */
    public static final ViewRect[] VIEW_RECTS_3 = {new ViewRect ( 0 ,  0 , .5f,  1f, true),
                                            new ViewRect (.5f,  0 ,  1f, .5f, false),
                                            new ViewRect (.5f, .5f,  1f,  1f, false)};
    /**
     * Mirror of the previous layout: the left half is cut into two quarters and the whole right
     * half is listed after them.
     */
    public static final ViewRect[] VIEW_RECTS_4 = {new ViewRect ( 0 ,  0 , .5f, .5f, true),
                                            new ViewRect ( 0 , .5f, .5f,  1f, false),
                                            new ViewRect (.5f,  0 ,  1f,  1f, false)};
    /**
     * Two top quarters over a full-width bottom half.
     */
    public static final ViewRect[] VIEW_RECTS_5 = {new ViewRect ( 0 ,  0 , .5f, .5f, true),
                                            new ViewRect (.5f,  0 ,  1f, .5f, false),
                                            new ViewRect ( 0 , .5f,  1f,  1f, false)};
    public static final ViewRect[] VIEW_RECTS_6 = {new ViewRect ( 0 ,  0 ,  1f, .5f, true),
                                            new ViewRect ( 0 , .5f, .5f,  1f, false),
                                            new ViewRect (.5f, .5f,  1f,  1f, false)};
    /**
     * A 2 by 2 grid listed column by column (top left, bottom left, top right, bottom right), not
     * row by row as in VIEW_RECTS_26.
     */
    public static final ViewRect[] VIEW_RECTS_7 = {new ViewRect ( 0 ,  0 , .5f, .5f, true),
                                            new ViewRect ( 0 , .5f, .5f,  1f, false),
                                            new ViewRect (.5f,  0 ,  1f, .5f, false),
                                            new ViewRect (.5f, .5f,  1f,  1f, false)};
    /**
     * Three equal columns. 1 / 3f is a float division giving about 0.3333; written as 1 / 3 it
     * would be an integer division yielding 0. (1 / 3f) * 2 only doubles the exponent, so it
     * equals 2 / 3f bit for bit and the middle column's right edge meets the third column's left
     * edge exactly.
     */
    public static final ViewRect[] VIEW_RECTS_8 = {new ViewRect ( 0 ,  0 , 1 / 3f,  1f, true),
                                            new ViewRect (1 / 3f,  0 , (1 / 3f) * 2,  1f, false),
                                            new ViewRect (2 / 3f,  0 , 1,  1f, false)};
    /**
     * Three equal rows, using the same thirds for the vertical coordinates.
     */
    public static final ViewRect[] VIEW_RECTS_9 = {new ViewRect ( 0 ,  0 ,  1f, 1 / 3f, true),
                                            new ViewRect ( 0 , 1 / 3f,  1f, (1 / 3f) * 2, false),
                                            new ViewRect ( 0 , 2 / 3f,  1f, 1, false)};
    /**
     * A full-width top strip one third high over three equal columns. The strip is listed first,
     * so it carries the true flag.
     */
    public static final ViewRect[] VIEW_RECTS_10= {new ViewRect ( 0 ,  0 ,  1f, 1 / 3f, true),
                                            new ViewRect ( 0 , 1 / 3f, 1 / 3f,  1f, false),
                                            new ViewRect (1 / 3f, 1 / 3f, (1 / 3f) * 2,  1f, false),
                                            new ViewRect (2 / 3f, 1 / 3f, 1,  1f, false)};
    /**
     * The pieces of VIEW_RECTS_10 turned upside down. 1 / 3f*2 evaluates left to right as (1 / 3f)
     * * 2. The bottom strip is still listed first, so the true rect is not always the top-left
     * one.
     */
    public static final ViewRect[] VIEW_RECTS_11= {new ViewRect ( 0 ,  1 / 3f*2,  1f, 1, true),
                                            new ViewRect ( 0 ,  0 , 1 / 3f, 1 / 3f*2, false),
                                            new ViewRect (1 / 3f,  0 , (1 / 3f) * 2, 1 / 3f*2, false),
                                            new ViewRect (2 / 3f,  0 , 1, 1 / 3f*2, false)};
    /**
     * A right block two thirds wide beside a left column of three cells, each one third high.
     */
    public static final ViewRect[] VIEW_RECTS_12= {new ViewRect (1 / 3f,  0 ,  1f, 1, true),
                                            new ViewRect ( 0 , 0 , 1 / 3f, 1 / 3f, false),
                                            new ViewRect ( 0 , 1 / 3f, 1 / 3f, (1 / 3f) * 2, false),
                                            new ViewRect ( 0 , 2 / 3f, 1 / 3f, 1, false)};
    /**
     * Mirror of the previous layout: the block spans 0 to 2/3 and the three-cell column sits on
     * the right.
     */
    public static final ViewRect[] VIEW_RECTS_13= {new ViewRect ( 0 ,  0 , (1 / 3f) * 2,  1f, true),
                                            new ViewRect (2 / 3f,  0 , 1,  1 / 3f, false),
                                            new ViewRect (2 / 3f, 1 / 3f, 1,  (1 / 3f) * 2, false),
                                            new ViewRect (2 / 3f, 2 / 3f, 1, 1, false)};
    /**
     * A block two thirds high over a bottom row of three cells.
     */
    public static final ViewRect[] VIEW_RECTS_14= {new ViewRect ( 0 , 0 ,  1f,  (1 / 3f) * 2, true),
                                            new ViewRect ( 0 , (1 / 3f) * 2, 1 / 3f,  1f, false),
                                            new ViewRect (1 / 3f, (1 / 3f) * 2, (1 / 3f) * 2, 1, false),
                                            new ViewRect (2 / 3f, (1 / 3f) * 2, 1, 1, false)};
    public static final ViewRect[] VIEW_RECTS_15= {new ViewRect ( 0 ,  1 / 3f,  1f,  1, true),
                                            new ViewRect ( 0 , 0 , 1 / 3f, 1 / 3f, false),
                                            new ViewRect (1 / 3f,  0 , (1 / 3f) * 2, 1 / 3f, false),
                                            new ViewRect (2 / 3f,  0 , 1, 1 / 3f, false)};

    /**
     * VIEW_RECTS_16 to VIEW_RECTS_19 split into two pieces at one third instead of .5. In each,
     * the larger two-thirds piece comes first, whichever side it sits on.
     */
    public static final ViewRect[] VIEW_RECTS_16= {new ViewRect (1 / 3f,  0 ,  1f, 1, true),
                                            new ViewRect ( 0 , 0 , 1 / 3f, 1, false)};
    public static final ViewRect[] VIEW_RECTS_17= {new ViewRect ( 0 ,  0 , (1 / 3f) * 2,  1f, true),
                                            new ViewRect (2 / 3f, 0,  1, 1f, false)};
    public static final ViewRect[] VIEW_RECTS_18= {new ViewRect ( 0 ,  0 ,  1f, (1 / 3f) * 2, true),
                                            new ViewRect (0 , (1 / 3f) * 2,  1f, 1, false)};
    public static final ViewRect[] VIEW_RECTS_19= {new ViewRect ( 0 ,  1 / 3f,  1f, 1, true),
                                            new ViewRect ( 0 ,  0, 1f, 1 / 3f, false)};
    /**
     * An L of three pieces: a 2/3 by 2/3 block at top right, a full-height left column, and a
     * strip under the block running from x = 1/3 to 1. The block's bottom and the strip's top both
     * use 2 / 3f.
     */
    public static final ViewRect[] VIEW_RECTS_20= {new ViewRect ( 1 / 3f ,  0 ,  1f,  2 / 3f, true),
                                            new ViewRect ( 0 , 0 , 1 / 3f, 1, false),
                                            new ViewRect (1/3f , 2 / 3f, 1, 1, false)};
    /**
     * A full-width top strip, a 2/3 block at bottom left, and a right column that sits only below
     * the strip.
     */
    public static final ViewRect[] VIEW_RECTS_21= {new ViewRect ( 0 ,  1 / 3f, 2 / 3f ,  1, true),
                                            new ViewRect ( 0 ,  0 , 1 , 1 / 3f, false),
                                            new ViewRect (2/3f , 1 / 3f, 1, 1, false)};
    /**
     * A top-left block with a full-height right column and a bottom strip that stops at 2/3.
     */
    public static final ViewRect[] VIEW_RECTS_22= {new ViewRect ( 0 ,  0 ,  2 / 3f,  2 / 3f, true),
                                            new ViewRect ( 2 / 3f ,  0 , 1, 1, false),
                                            new ViewRect (0,  2 / 3f, 2 / 3f, 1, false)};
    /**
     * The same block, but here the bottom strip runs the full width and the right column stops at
     * 2/3.
     */
    public static final ViewRect[] VIEW_RECTS_23= {new ViewRect ( 0 ,  0 , 2 / 3f ,  2 / 3f, true),
                                            new ViewRect ( 0 ,  2 / 3f , 1, 1, false),
                                            new ViewRect (2/3f, 0, 1, 2 / 3f, false)};
    /**
     * The bottom two thirds are one piece, and the top third is split at .5, mixing halves and
     * thirds in one layout.
     */
    public static final ViewRect[] VIEW_RECTS_24= {new ViewRect ( 0 ,  1 / 3f,  1, 1, true),
                                            new ViewRect ( 0 ,  0 , .5f, 1 / 3f, false),
                                            new ViewRect (.5f,  0, 1, 1 / 3f, false)};
    public static final ViewRect[] VIEW_RECTS_25= {new ViewRect ( 0 ,  0 ,  1, 2 / 3f, true),
                                            new ViewRect ( 0 ,  2 / 3f , .5f, 1, false),
                                            new ViewRect (.5f, 2 / 3f, 1, 1, false)};
    /**
     * A 3 by 3 grid in row-major order: index 0 is the top left, 4 the centre and 8 the bottom
     * right. With nine rects, this is the largest layout.
     */
    public static final ViewRect[] VIEW_RECTS_26= {new ViewRect ( 0 ,  0 , 1 / 3f ,  1 / 3f, true),
                                            new ViewRect (1 / 3f,  0 , (1 / 3f) * 2, 1 / 3f, false),
                                            new ViewRect (2 / 3f,  0 , 1, 1 / 3f, false),
                                            new ViewRect ( 0 , 1 / 3f , 1 / 3f, (1 / 3f) * 2, false),
                                            new ViewRect (1 / 3f,  1 / 3f , (1 / 3f) * 2, (1 / 3f) * 2, false),
                                            new ViewRect (2 / 3f,  1 / 3f, 1, (1 / 3f) * 2, false),
                                            new ViewRect ( 0 , (1 / 3f) * 2 , 1 / 3f, 1, false),
                                            new ViewRect (1 / 3f, (1 / 3f) * 2, (1 / 3f) * 2, 1, false),
                                            new ViewRect (2 / 3f,  (1 / 3f) * 2, 1, 1, false)};
    /**
     * The first six cells of VIEW_RECTS_26, then one full-width cell for the bottom third, giving
     * seven rects.
     */
    public static final ViewRect[] VIEW_RECTS_27= {new ViewRect ( 0 ,  0 , 1 / 3f ,  1 / 3f, true),
                                            new ViewRect (1 / 3f,  0 , (1 / 3f) * 2, 1 / 3f, false),
                                            new ViewRect (2 / 3f,  0 , 1, 1 / 3f, false),
                                            new ViewRect ( 0 , 1 / 3f , 1 / 3f, (1 / 3f) * 2, false),
                                            new ViewRect (1 / 3f,  1 / 3f , (1 / 3f) * 2, (1 / 3f) * 2, false),
                                            new ViewRect (2 / 3f,  1 / 3f, 1, (1 / 3f) * 2, false),
                                            new ViewRect ( 0 , (1 / 3f) * 2 , 1 , 1, false)};
    /**
     * A full-height left column beside three stacked rows spanning x from 1/3 to 1.
     */
    public static final ViewRect[] VIEW_RECTS_28= {new ViewRect ( 0 ,  0 , 1 / 3f ,  1, true),
                                            new ViewRect (1 / 3f,  0 , 1, 1 / 3f, false),
                                            new ViewRect (1 / 3f,  1 / 3f , 1, (1 / 3f) * 2, false),
                                            new ViewRect (1 / 3f,  (1 / 3f) * 2 , 1, 1, false)};
    /**
     * Mirror of the previous layout: a right column one third wide comes first, then three rows
     * across the left two thirds.
     */
    public static final ViewRect[] VIEW_RECTS_29= {new ViewRect (2 / 3f,  0 ,  1, 1, true),
                                            new ViewRect ( 0 , 0 , 2 / 3f, 1 / 3f, false),
                                            new ViewRect (0,  1 / 3f , 2 / 3f, (1 / 3f) * 2, false),
                                            new ViewRect (0,  (1 / 3f) * 2 , 2 / 3f, 1, false)};
    /**
     * Two rows split at .5 with staggered cuts, the top at 1/3 and the bottom at 2/3, so no
     * vertical edge runs straight through.
     */
    public static final ViewRect[] VIEW_RECTS_30= {new ViewRect ( 0 ,  0 ,  1 / 3f , .5f, true),
                                            new ViewRect (1 / 3f,  0 , 1, .5f, false),
                                            new ViewRect ( 0 , .5f , 2 / 3f, 1, false),
                                            new ViewRect (2 / 3f,  .5f , 1, 1, false)};
    /**
     * The opposite stagger: the top row is cut at 2/3 and the bottom at 1/3.
     */
    public static final ViewRect[] VIEW_RECTS_31= {new ViewRect ( 0 ,  0 , 2 / 3f ,  .5f, true),
                                            new ViewRect (2 / 3f,  0 , 1, .5f, false),
                                            new ViewRect ( 0 , .5f , 1 / 3f, 1, false),
                                            new ViewRect (1 / 3f,  .5f , 1, 1, false)};
    /**
     * A 2/3 square block at the bottom right, listed first. It is wrapped by a top-left corner
     * cell, a left column below that cell and a top strip to its right.
     */
    public static final ViewRect[] VIEW_RECTS_32= {new ViewRect (1 / 3f,  1 / 3f , 1 , 1, true),
                                            new ViewRect ( 0 ,  0 , 1 / 3f, 1 / 3f, false),
                                            new ViewRect ( 0 , 1 / 3f , 1 / 3f, 1, false),
                                            new ViewRect (1 / 3f,  0 , 1, 1 / 3f, false)};
    /**
     * A block at the top right, wrapped on the left and below. The later rects run bottom-left
     * corner, left column, bottom strip, so the array is not ordered by position.
     */
    public static final ViewRect[] VIEW_RECTS_33= {new ViewRect (1 / 3f,  0 , 1 , 2 / 3f, true),
                                            new ViewRect ( 0 ,  2 / 3f , 1 / 3f, 1, false),
                                            new ViewRect ( 0 , 0 , 1 / 3f, 2 / 3f, false),
                                            new ViewRect (1 / 3f,  2 / 3f, 1, 1, false)};
    /**
     * A 2 by 2 grid cut at 2/3 in both directions, giving unequal cells: a 2/3 square, two 1/3 by
     * 2/3 strips and a 1/3 square corner.
     */
    public static final ViewRect[] VIEW_RECTS_34= {new ViewRect (0,  0 , 2 / 3f , 2 / 3f, true),
                                            new ViewRect (2 / 3f,  0 , 1, 2 / 3f, false),
                                            new ViewRect ( 0 , 2 / 3f , 2 / 3f, 1, false),
                                            new ViewRect (2 / 3f,  2 / 3f, 1, 1, false)};
    /**
     * A block at the bottom left, with a strip above it, a top-right corner cell, and a right
     * column below that cell.
     */
    public static final ViewRect[] VIEW_RECTS_35= {new ViewRect (0,  1 / 3f , 2 / 3f , 1, true),
                                            new ViewRect (0,  0 , 2 / 3f, 1 / 3f, false),
                                            new ViewRect (2 / 3f,  0 , 1, 1 / 3f, false),
                                            new ViewRect (2 / 3f,  1 / 3f, 1, 1, false)};
    /**
     * Index n holds VIEW_RECTS_(n+1), as the trailing comments record, so valid indices run from 0
     * to 34 and any other index throws ArrayIndexOutOfBoundsException. Entries hold 2, 3, 4, 7 or
     * 9 rects, so callers cannot assume a fixed length. The entries are references to the arrays
     * above, not copies.
     */
    public static final ViewRect[][] VIEW_RECTS=new ViewRect[][]{
        VIEW_RECTS_1 /*1*/,
        VIEW_RECTS_2 /*2*/,
        VIEW_RECTS_3 /*3*/,
        VIEW_RECTS_4 /*4*/,
        VIEW_RECTS_5 /*5*/,
        VIEW_RECTS_6 /*6*/,
        VIEW_RECTS_7 /*7*/,
        VIEW_RECTS_8 /*8*/,
        VIEW_RECTS_9 /*9*/ ,
        VIEW_RECTS_10 /*10*/ ,
        VIEW_RECTS_11 /*11*/ ,
        VIEW_RECTS_12 /*12*/ ,
        VIEW_RECTS_13 /*13*/ ,
        VIEW_RECTS_14 /*14*/,
        VIEW_RECTS_15 /*15*/ ,
        VIEW_RECTS_16 /*16*/,
        VIEW_RECTS_17 /*17*/ ,
        VIEW_RECTS_18 /*18*/ ,
        VIEW_RECTS_19 /*19*/ ,
        VIEW_RECTS_20 /*20*/ ,
        VIEW_RECTS_21 /*21*/,
        VIEW_RECTS_22 /*22*/  ,
        VIEW_RECTS_23 /*23*/  ,
        VIEW_RECTS_24 /*24*/,
        VIEW_RECTS_25 /*25*/,
        VIEW_RECTS_26 /*26*/,
        VIEW_RECTS_27 /*27*/,
        VIEW_RECTS_28 /*28*/,
        VIEW_RECTS_29 /*29*/,
        VIEW_RECTS_30 /*30*/,
        VIEW_RECTS_31 /*31*/,
        VIEW_RECTS_32 /*32*/,
        VIEW_RECTS_33 /*33*/,
        VIEW_RECTS_34 /*34*/,
        VIEW_RECTS_35 /*35*/
    };
}
