package com.app.beautycam.ui.edit.view.scale;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.scale.text.EditTextCustom;
import com.app.beautycam.ui.edit.view.scale.text.TextModel;
import com.google.gson.Gson;

/**
 * A text sticker drawn from its TextModel the way the text editor shows it: each line centred, in
 * the model's font and colour, stretched across by 1 + scalePercent, with an outline in the
 * border colour whose width follows borderPercent. It is laid out at TEXT_SIZE item units; the
 * controller's matrix sizes it on the picture.
 */
public class TextControllerItem extends ControllerItem {

    private static final float TEXT_SIZE = 100;

    private final EditActivity activity;

    private final ImageViewRotate view;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private TextModel textModel;

    private String[] lines;

    private float width, height, padding, borderWidth;

    public TextControllerItem(TextModel textModel, EditActivity activity, ImageViewRotate view) {
        this.activity = activity;
        this.view = view;
        setModel(textModel);
    }

    public TextModel getTextModel() {
        return textModel;
    }

    /**
     * Shows an edited model. The item keeps its middle where it was on the picture.
     */
    void setTextModel(TextModel textModel) {
        float oldWidth = width;
        float oldHeight = height;
        setModel(textModel);
        if (controller != null) {
            controller.getMatrix().preTranslate((oldWidth - width) / 2, (oldHeight - height) / 2);
        }
        view.invalidate();
    }

    private void setModel(TextModel textModel) {
        this.textModel = textModel;
        Typeface typeface = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(textModel.getFont())) {
            try {
                typeface = Typeface.createFromAsset(activity.getAssets(), textModel.getFont());
            } catch (RuntimeException e) {
                // A font that does not load leaves the default typeface, as in the editor.
                e.printStackTrace();
            }
        }
        paint.setTypeface(typeface);
        paint.setTextSize(TEXT_SIZE);
        paint.setTextScaleX(1 + textModel.getScalePercent());
        paint.setStrokeJoin(Paint.Join.ROUND);
        lines = (textModel.getText() == null ? "" : textModel.getText()).split("\n", -1);
        borderWidth = TEXT_SIZE * EditTextCustom.BORDER_FACTOR * textModel.getBorderPercent();
        padding = borderWidth / 2 + TEXT_SIZE * 0.05f;
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        width = Math.max(widest, 1) + 2 * padding;
        height = lines.length * paint.getFontSpacing() + 2 * padding;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    protected void drawItem(Canvas canvas) {
        float spacing = paint.getFontSpacing();
        for (int i = 0; i < lines.length; i++) {
            float x = (width - paint.measureText(lines[i])) / 2;
            float y = padding + i * spacing - paint.ascent();
            if (borderWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(borderWidth);
                paint.setColor(textModel.getBorderColor());
                canvas.drawText(lines[i], x, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textModel.getColor());
            canvas.drawText(lines[i], x, y, paint);
        }
    }

    @Override
    protected ControllerItem copy() {
        // A Gson round trip gives the copy its own model.
        Gson gson = new Gson();
        return new TextControllerItem(gson.fromJson(gson.toJson(textModel), TextModel.class), activity, view);
    }
}
