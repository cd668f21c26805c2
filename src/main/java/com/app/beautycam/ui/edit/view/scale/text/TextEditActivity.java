/*
 * Android screen for creating or editing a text sticker: the user types text and picks its color,
 * border color, border width, horizontal scale and font. An optional TextModel arrives as JSON in
 * the "model" extra. Every control writes into the shared textModel and then pushes it to the
 * EditTextCustom preview. The bottom area switches between the soft keyboard and two styling
 * panels, and layout heights are used to detect the keyboard and collapse the panels. Apply
 * broadcasts the model as JSON and closes the screen.
 */
package com.app.beautycam.ui.edit.view.scale.text;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.view.lights.CustomSeekBar;
import com.app.beautycam.ui.edit.view.scale.ColorPaletteDialog;
import com.app.beautycam.ui.edit.view.scale.TextControllerItem;
import com.app.beautycam.utils.LinearLayoutResized;
import com.app.beautycam.utils.Utils;
import com.google.gson.Gson;

import huhu.cat.meo.R;

/**
 * Receives clicks from the menu, color-picker, apply and close buttons, layout callbacks from the
 * outer container, changes from both seek bars and touches on the two color strips; each handler
 * updates textModel and then refreshes textView from it.
 */
public class TextEditActivity extends BaseActivity implements View.OnClickListener, LinearLayoutResized.OnLayoutListener_, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    private EditTextCustom textView;
    private LinearLayout fontsLayout;
    private CustomSeekBar seekBarScale, seekBarBorder;
    private ImageView colorBorder, colorText;
    private View applayView, keyboardView, settingsView, charView, closeView;
    private LinearLayoutResized externalLayout;
    private ImageView pinView;
    private ImageView colorPickerButtonTop, colorPickerButtonBottom;
    /**
     * The one mutable model edited here; it starts empty and is replaced by the deserialized extra
     * when editing, and the apply handler serializes it as it stands.
     */
    private TextModel textModel;
    /**
     * Status bar height in pixels, read in onCreate; it is subtracted from the screen heights and
     * from the pin's window-relative top position.
     */
    private int statusbarHeight;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // The argument means "text is empty", so true disables the settings and font buttons;
        // styling panels can only be opened once there is text.
        private void menusEnable(boolean enabled) {
            settingsView.setEnabled(!enabled);
            charView.setEnabled(!enabled);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Copies the text into the model on every edit, so apply always sends the current
            // text; a failure while resizing is printed instead of interrupting typing.
            if (editable != null)
                try {

                    textModel.setText(editable.toString());
                    menusEnable(TextUtils.isEmpty(editable));
                    textView.resizeText(editable);


                } catch (Throwable e) {
                    e.printStackTrace();
                }
        }
    };

    /**
     * With a null item no extra is added, so the screen opens in add mode with a default
     * TextModel; otherwise the item's model travels as JSON under "model".
     */
    public static final void show(Context context, TextControllerItem ci) {
        Intent i = new Intent(context, TextEditActivity.class);

        if (ci != null) {
            TextModel textModel = ci.getTextModel();

            i.putExtra("model", new Gson().toJson(textModel));
        }
        context.startActivity(i);
    }

    private View fontsPanel;
    private View settingsPanel;
    private FrameLayout centerPanel;
    /**
     * Focusing the text field marks the keyboard menu button as the selected mode.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                deselectAll();
                keyboardView.setSelected(true);
            }
        }
    };
    /**
     * Compared with heightOld before the keyboard button reopens the keyboard.
     */
    int minHeightVertical = Integer.MAX_VALUE;
    int maxHeightVertical = 0;

    private void deselectAll() {
        keyboardView.setSelected(false);
        settingsView.setSelected(false);
        charView.setSelected(false);
    }

    private void deselectAllFonts() {
        for (int i = 0; i < fontsLayout.getChildCount(); i++) {
            fontsLayout.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Width is taken from the first usable source: the current width, then the measured width,
     * then the display width minus the horizontal margins. For example, with neither size laid
     * out, a 1080 px display and 20 px margins on each side give 1040.
     */
    private int getAutoWidthValue() {
        int autoCalculatedWidth = 0;

        int textWidth = textView.getWidth();
        if (Build.VERSION.SDK_INT > 16)
            textView.getMinimumWidth();
        int measuredWidth = textView.getMeasuredWidth();

        if (autoCalculatedWidth <= 0) {
            if (textWidth > 0) {
                autoCalculatedWidth = textWidth;
            } else if (measuredWidth > 0) {
                autoCalculatedWidth = measuredWidth;
            } else {
                // The cast requires textView's parent to be a FrameLayout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
                autoCalculatedWidth = Utils.getDisplaySize(this).width() - lp.leftMargin - lp.rightMargin;
            }
        }

        return autoCalculatedWidth;
    }

    @Override
    public void onClick(View view) {
        // Empty text makes apply do nothing; otherwise the action string depends on isEdit and the
        // receiver reads the model from the "json" extra.
        if (applayView == view) {
            if(TextUtils.isEmpty(this.textModel.getText())){
                return;
            }
            Intent i = new Intent(isEdit?"text_sticker_edit":"text_sticker_add");
            i.putExtra("json",new Gson().toJson(textModel));
            sendBroadcast(i);

            finish();
        }

        // Keyboard mode: both styling panels are hidden first, and the delayed runnable also ends
        // with both panels GONE.
        if (keyboardView == view) {
            deselectAll();
            keyboardView.setSelected(true);
            settingsPanel.setVisibility(View.GONE);
            fontsPanel.setVisibility(View.GONE);

            if (heightOld != minHeightVertical) {
                showKeyboard();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    settingsPanel.setVisibility(View.VISIBLE);
                    fontsPanel.setVisibility(View.VISIBLE);
                    settingsPanel.setVisibility(View.GONE);
                    fontsPanel.setVisibility(View.GONE);
                }
            }, 100);
        }
        // Settings mode: the keyboard hide request goes first, and the panel switch is posted 100
        // ms later, showing settings and hiding fonts.
        if (settingsView == view) {
            deselectAll();
            settingsView.setSelected(true);
            hideKeyboard();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    settingsPanel.setVisibility(View.VISIBLE);
                    fontsPanel.setVisibility(View.GONE);

                }
            }, 100);
        }
        // Font mode mirrors settings mode with the two panels swapped.
        if (charView == view) {
            deselectAll();
            charView.setSelected(true);
            hideKeyboard();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fontsPanel.setVisibility(View.VISIBLE);
                    settingsPanel.setVisibility(View.GONE);
                }
            }, 100);
        }
        if (closeView == view) {
            finish();
        }
        // The dialog opens at the current text color; each update writes the model and refreshes
        // both the model-driven drawing and the EditText text color.
        if (colorPickerButtonTop == view) {
            ColorPaletteDialog dialog = new ColorPaletteDialog(this) {
                @Override
                protected void updateColor(int newColor) {
                    textModel.setColor(newColor);
                    textView.setModel(textModel);
                    textView.setTextColor(textModel.getColor());
                }
            };
            dialog.setColor(textModel.getColor());
            dialog.show();
        }
        // Border color only changes the model and calls setModel; the EditText text color is left
        // untouched.
        if (colorPickerButtonBottom == view) {
            ColorPaletteDialog dialog = new ColorPaletteDialog(this) {
                @Override
                protected void updateColor(int newColor) {
                    textModel.setBorderColor(newColor);
                    textView.setModel(textModel);
                }
            };
            dialog.setColor(textModel.getBorderColor());
            dialog.show();

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Panel heights depend on orientation, so they are recomputed after a rotation.
        updateSizes();
    }

    /**
     * Set to true only when a non-empty "model" extra was loaded; it chooses between the edit and
     * add broadcast actions.
     */
    private boolean isEdit = false ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Default model so every later step has one; initTextModel may replace it.
        textModel = new TextModel();

        super.onCreate(savedInstanceState);
        setContentView(com.app.camlycore.R.layout.activity_edit_sticker_text);

        applayView = findViewById(com.app.camlycore.R.id.menu_applay);
        keyboardView = findViewById(com.app.camlycore.R.id.menu_keyboard);
        settingsView = findViewById(com.app.camlycore.R.id.menu_settings);
        charView = findViewById(com.app.camlycore.R.id.menu_text);
        closeView = findViewById(com.app.camlycore.R.id.close);
        textView = (EditTextCustom) findViewById(com.app.camlycore.R.id.text_center);
        externalLayout = (LinearLayoutResized) findViewById(com.app.camlycore.R.id.external_layout);
        fontsLayout = (LinearLayout) findViewById(com.app.camlycore.R.id.fontsLayout);
        fontsPanel = findViewById(com.app.camlycore.R.id.fontsPanel);
        settingsPanel = findViewById(com.app.camlycore.R.id.settingsPanel);
        seekBarScale = (CustomSeekBar) findViewById(com.app.camlycore.R.id.seekBar_scale);
        seekBarBorder = (CustomSeekBar) findViewById(com.app.camlycore.R.id.seekBar_border);
        colorBorder = (ImageView) findViewById(com.app.camlycore.R.id.border_color);
        colorText = (ImageView) findViewById(com.app.camlycore.R.id.text_color);
        centerPanel = (FrameLayout) findViewById(com.facebook.R.id.center);
        pinView = (ImageView) findViewById(com.app.camlycore.R.id.pin);
        colorPickerButtonTop = (ImageView) findViewById(com.app.camlycore.R.id.color_picker_button_1);
        colorPickerButtonBottom = (ImageView) findViewById(com.app.camlycore.R.id.color_picker_button_2);

        seekBarScale.isFromCenter = false;
        seekBarBorder.isFromCenter = false;
        // Starts in keyboard mode with styling disabled; when editing, showTextModel sets the
        // text, the watcher fires and these buttons become enabled.
        keyboardView.setSelected(true);
        charView.setEnabled(false);
        settingsView.setEnabled(false);

        closeView.setOnClickListener(this);
        charView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        keyboardView.setOnClickListener(this);
        applayView.setOnClickListener(this);
        colorPickerButtonTop.setOnClickListener(this);
        colorPickerButtonBottom.setOnClickListener(this);

        seekBarScale.setOnSeekBarChangeListener(this);
        seekBarBorder.setOnSeekBarChangeListener(this);

        colorText.setOnTouchListener(this);
        colorBorder.setOnTouchListener(this);
        externalLayout.setOnLayoutListener(this);

        // Minimum text width is the display width less 10 dp on each side, e.g. 1080 px at density
        // 3 gives 1080 - 60 = 1020.
        float w10 = Utils.dpToPx(10, this);

        Rect rect = Utils.getDisplaySize(this);

        textView.setMinimumWidth((int) (rect.width() - 2 * w10));
        textView.setOnFocusChangeListener(focusChangeListener);

        // The watcher is attached before showTextModel, so loading existing text also updates the
        // model and the menu state.
        textView.addTextChangedListener(textWatcher);

        // Order matters: the extra is loaded before it is displayed, and the fonts panel is built
        // afterwards so the loaded font's entry can be preselected.
        initTextModel();
        showTextModel(textModel);
        fontsPanel.setVisibility(View.GONE);
        settingsPanel.setVisibility(View.GONE);
        pinView.setVisibility(View.GONE);
        initFontsPanel();

        // Reference heights for keyboard detection: portrait uses the longer screen side and
        // landscape the shorter, each minus the status bar; a 1080x1920 screen with a 72 px status
        // bar gives 1848 and 1008.
        statusbarHeight = Utils.getStatusBarHeight(this);
        textView.resizeText(textModel.getText());

        Rect displayRect = (Utils.getDisplaySize(this));
        portretHeightMax = Math.max(displayRect.width(), displayRect.height());
        landscapeHeightMax = Math.min(displayRect.width(), displayRect.height());
        portretHeightMax -= statusbarHeight;
        landscapeHeightMax -= statusbarHeight;

        // The keyboard is requested now and again 550 ms later.
        showKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 550);
    }

    private int heightOld;
    private int minHeightVerticalLandscape = 0;
    private int maxHeightVerticalLandscape = Integer.MAX_VALUE;
    private int portretHeightMax = 0, landscapeHeightMax = 0;

    /**
     * Runs on every layout of the outer container. At density 3 the threshold is 300 px, so in
     * portrait with a 1848 px reference any height below 1548 counts as keyboard shown, and the
     * styling panels are collapsed to make room.
     */
    @Override
    public void onLayout_(boolean changed, int left, int top, int right, int bottom) {
        updateSizes();
        // A layout more than 100dp shorter than the screen means the keyboard is shown
        float KEYBOARD_IS_OPEN = Utils.dpToPx(100, this);
        int hNew = bottom - top;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (hNew < portretHeightMax - KEYBOARD_IS_OPEN) {
                hidePanels();
            }

        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (hNew < landscapeHeightMax - KEYBOARD_IS_OPEN) {
                hidePanels();
            }

        }

    }

    /**
     * Uses the text field's window token, so it works whichever view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

    }
    private int heightOldLandscape;

    /**
     * Each panel is hidden and a relayout posted only if it was visible; the relayout calls
     * onLayout_ again, and because the panels are then GONE nothing more is posted, which ends the
     * cycle.
     */
    private void hidePanels() {
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.GONE);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    externalLayout.requestLayout();
                }
            });
        }
        if (fontsPanel.getVisibility() == View.VISIBLE) {
            fontsPanel.setVisibility(View.GONE);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    externalLayout.requestLayout();
                }
            });
        }
    }

    /**
     * Each entry of the first array is a font file under "fonts_edit/" in assets, labelled by the
     * entry at the same index in the second array. A font that fails to load is skipped, but the
     * index still advances in finally, so labels stay aligned with their files.
     */
    private void initFontsPanel() {
        int w = (int) Utils.dpToPx(6, this);
        String[] fontsList = getResources().getStringArray(R.style.AlertDialog_AppCompat);
        String[] fontsNames = getResources().getStringArray(R.style.AlertDialog_AppCompat_Light);
        int i = 0;
        for (final String font : fontsList) {

            try {
                Log.e("TAG", font);

                final String fileName = "fonts_edit/" + font;
                final Typeface myTypeface = Typeface.createFromAsset(getAssets(), fileName);
                final TextView myTextView = new TextView(this);

                myTextView.setTextColor(getResources().getColorStateList(com.app.camlycore.R.drawable.edit_tool_text_selector));
                myTextView.setTextSize(26);
                myTextView.setTypeface(myTypeface);
                myTextView.setText(fontsNames[i]);
                myTextView.setPadding(w, 0, w, 0);
                myTextView.setSingleLine(true);

                int w0 = (int) Utils.dpToPx(3, this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = w0;
                lp.topMargin = w0;

                fontsLayout.addView(myTextView, lp);
                // Selecting a font marks only this entry, applies the typeface, refits the text
                // and stores the asset path that showTextModel later loads.
                myTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        deselectAllFonts();
                        view.setSelected(true);
                        textView.setTypeface(myTypeface);
                        textView.resizeText(textView.getText());
                        textModel.setFont(fileName);
                    }
                });

                // The entry whose path matches the model's font, ignoring case, starts selected.
                if(fileName.equalsIgnoreCase(textModel.getFont())){
                    myTextView.setSelected(true);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                i++;
            }

        }
    }

    /**
     * Seek bars are set from the stored fractions, e.g. a border of 0.25 with a max of 100 gives
     * progress 25. The listeners are already attached, so a change fires onProgressChanged, which
     * writes the truncated fraction back into the model.
     */
    private void initTextModel() {
        if (getIntent() != null) {
            String json = getIntent().getStringExtra("model");
            if (!TextUtils.isEmpty(json)) {
                textModel = new Gson().fromJson(json, TextModel.class);
                isEdit = true;

                seekBarBorder.setProgress((int) (textModel.getBorderPercent() * seekBarBorder.getMax()));
                seekBarScale.setProgress((int) (textModel.getScalePercent() * seekBarScale.getMax()));
            }

        }

    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        hideKeyboard();
        super.onPause();
    }

    /**
     * Progress becomes a 0 to 1 fraction, and horizontal scale is 1 plus that fraction, so it
     * ranges from 1.0 to 2.0; progress 50 of 100 gives 0.5 and scale 1.5. Only the scale bar
     * refits the text size.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        float progressPercent = i * 1.0f / seekBar.getMax();

        if (seekBar == seekBarScale) {

            textModel.setScalePercent(progressPercent);
            textView.setModel(textModel);
            textView.setTextColor(textModel.getColor());
            textView.setTextScaleX(textModel.getScalePercent() + 1);
            textView.resizeText(textView.getText());
        }

        if (seekBar == seekBarBorder) {

            textModel.setBorderPercent(progressPercent);
            textView.setModel(textModel);
            textView.setTextColor(textModel.getColor());
            textView.setTextScaleX(textModel.getScalePercent() + 1);

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Every touch event samples the strip, so dragging recolors live; a result of 0 is ignored,
     * returning true keeps move events coming, and the pin is hidden when the gesture ends.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view == colorBorder) {
            int newColor = getColorFromDrawablr(colorBorder, event);
            if (newColor != 0) {
                textModel.setBorderColor(newColor);
                textView.setModel(textModel);

                updatePin(event, newColor, colorBorder);

            }
        }
        if (view == colorText) {
            int newColor = getColorFromDrawablr(colorText, event);
            if (newColor != 0) {
                textModel.setColor(newColor);
                textView.setModel(textModel);
                textView.setTextColor(textModel.getColor());
                updatePin(event, newColor, colorText);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP) {
            pinView.setVisibility(View.GONE);
        }

        return true;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        // SHOW_FORCED requests the keyboard even without a tap on the field.
        imm.showSoftInput(textView, InputMethodManager.SHOW_FORCED);

    }

    /**
     * The font is loaded from the asset path stored in the model, and the text is replaced only
     * when it differs ignoring case, with the cursor moved to the end; any failure is printed.
     */
    private void showTextModel(TextModel model) {
        try {

            textView.setModel(model);
            textView.setTextColor(model.getColor());
            textView.setTextScaleX(1 + model.getScalePercent());
            if (!TextUtils.isEmpty(model.getFont())) {
                Typeface tf = Typeface.createFromAsset(getAssets(), model.getFont());
                textView.setTypeface(tf);
            }

            if (!textView.getText().toString().equalsIgnoreCase(model.getText())) {
                textView.setText(model.getText());
                textView.setSelection(textView.getText().length());
                textView.resizeText(textView.getText());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions a swatch of the picked color above the touch point. The top is the strip's window
     * y minus the status bar and pin height plus its top padding; x is clamped to the strip's
     * content area. For example, a strip at window x 100, a 40 px pin and touch x 60 give a left
     * margin of 120.
     */
    private void updatePin(MotionEvent event, int newColor, ImageView colorImageView) {
        colorImageView.getDrawable();

        pinView.setImageDrawable(new ColorDrawable(newColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pinView.setVisibility(View.VISIBLE);
        }
        int[] l = new int[2];
        colorImageView.getLocationInWindow(l);
        FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) pinView.getLayoutParams();
        lp.topMargin = (int) (l[1] - statusbarHeight - pinView.getHeight() + colorImageView.getPaddingTop());

        float x = event.getX();
        if (x < colorImageView.getPaddingLeft()) x = colorImageView.getPaddingLeft();
        if (x > colorImageView.getWidth() - colorImageView.getPaddingRight())
            x = colorImageView.getWidth() - colorImageView.getPaddingRight();

        lp.leftMargin = (int) (l[0] - pinView.getWidth() / 2 + x);
        pinView.setLayoutParams(lp);
        pinView.invalidate();



        ((FrameLayout) pinView.getParent()).invalidate();
    }

    /**
     * Maps the touch x across the strip's content width onto the bitmap and samples its middle
     * row. With 10 px padding on each side, a 220 px view and a 400 px bitmap, touch x 110 gives
     * 100 / 200 * 400 = 200. Positions outside the bitmap return 0. The drawable must be a
     * BitmapDrawable.
     */
    private int getColorFromDrawablr(ImageView colorImageView, MotionEvent event) {
        int newColor = 0;
        BitmapDrawable d = (BitmapDrawable) colorImageView.getDrawable();
        Bitmap b = d.getBitmap();

        float x = event.getX();
        x -= colorImageView.getPaddingLeft();
        x = x / (colorImageView.getWidth() - colorImageView.getPaddingLeft() - colorImageView.getPaddingRight());
        x = x * b.getWidth();

        if (x >= 0 && x < b.getWidth()) {
            newColor = b.getPixel((int) x, b.getHeight() / 2);
        }
        return newColor;
    }

    /**
     * Both styling panels are 182 dp tall, except in landscape on non-tablet layouts, where they
     * shrink to 140 dp.
     */
    private void updateSizes() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            int baseStickerHeight = (int) Utils.dpToPx(182, this);

            fontsPanel.getLayoutParams().height = baseStickerHeight;
            settingsPanel.getLayoutParams().height = baseStickerHeight;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            int baseStickerHeight = (int) Utils.dpToPx(182, this);

            if (!getResources().getBoolean(com.app.camlycore.R.bool.isTablet))
                baseStickerHeight = (int) Utils.dpToPx(140, this);
            fontsPanel.getLayoutParams().height = baseStickerHeight;
            settingsPanel.getLayoutParams().height = baseStickerHeight;
        }
    }
}
