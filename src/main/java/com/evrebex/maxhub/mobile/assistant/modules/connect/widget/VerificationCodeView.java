/*
 * An edit text that paints its content as a row of character cells and does not call the base
 * onDraw, so the standard text and cursor are not painted. Each draw upper-cases and trims the
 * entered text, pads it with spaces to the code count, and centers one character per cell, with
 * short dividers between cells. A key listener accepts only ASCII letters and digits, and after
 * each change the upper-cased text is passed to the registered listener when it is not empty.
 * Tapping focuses the field and asks for the soft keyboard.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class VerificationCodeView extends AppCompatEditText implements View.OnFocusChangeListener {

    private static String COLOR_FRAME = "#E4E4E4"; //框颜色
    private static String COLOR_CENTER_LINE = "#D8D8D8"; //中线颜色
    private static  String COLOR_TEXT = "#1E5AFF"; //文本颜色

    /**
     * Number of cells drawn; input length is capped only once setCodeCount installs a length
     * filter.
     */
    private int mCodeCount = 6; //验证码个数，默认六个
    private int mEachRectLength = 0;  //方框的长宽
    /**
     * Measured size kept for onDraw, which lays out the cells from these values rather than from
     * the view's current size.
     */
    private int mWidthResult = 0;
    private int mHeightResult = 0;
    private int mFrameLineWidth = 2;
    private int mFrameRadius = dp2px(1);
    private Paint mCenterLinePaint;  //中线画笔
    private TextPaint mTextPaint;  //文字画笔
    private String drawText = ""; //展示的文本

    /**
     * Receives the upper-cased code after every non-empty change.
     */
    private InputPinCodeListener mInputPinCodeListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Replaces the focus listener that initPaint installed, so a focus change only toggles the
        // selected state.
        setOnFocusChangeListener(this);

    }

    private void initPaint() {
        mCenterLinePaint = new Paint();
        mCenterLinePaint.setColor(Color.parseColor(COLOR_CENTER_LINE));
        mCenterLinePaint.setStrokeWidth(1f);

        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Typeface mtypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        mTextPaint.setTextSize(dp2px(28));
        mTextPaint.setTypeface(mtypeface);
        mTextPaint.setColor(Color.parseColor(COLOR_TEXT));
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end after every change, so typing and backspace always
                // act on the last character.
                setSelection(getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                drawText = getText().toString().toUpperCase();
                // When the field becomes empty, as through clear, the listener is not called.
                if (!TextUtils.isEmpty(drawText) && mInputPinCodeListener != null) {
                    mInputPinCodeListener.onGetPinCode(drawText);
                }
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(getText().length());
                }
            }
        });

        // Invalidates before asking for focus and the keyboard, so the cells are repainted on each
        // tap.
        setOnClickListener((View view) -> {
            VerificationCodeView.this.invalidate();
            requestFocus();
            showKeyboard(view);
        });

        // Only these letters and digits are accepted; lower-case input stays as typed in the text
        // but is shown and reported upper-cased.
        setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
            }
        });
    }


    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no input method service is available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first, since the input method shows the keyboard for the focused
            // view.
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the offered size, whatever the mode; height is the offered size only in
        // EXACTLY mode, otherwise a fifth of the width, so width 600 gives height 120.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidthResult = widthMeasureSize;
        } else {
            mWidthResult = widthMeasureSize;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeaureSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeightResult = heightMeaureSize;
        } else {
            mHeightResult = (int) (mWidthResult * 0.2);
        }
        setMeasuredDimension(mWidthResult, mHeightResult);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int availableWidth, availableHeight;
        drawText = getText().toString().toUpperCase();
        // Integer cell width, for example 600 wide with 6 cells gives 100 per cell.
        mEachRectLength = mWidthResult / mCodeCount;
        // Padding is subtracted from each cell rather than from the whole row, so with 10 on each
        // side every cell steps by 80 from x 0, and six cells span 480 of the 600.
        availableWidth = mEachRectLength - getPaddingLeft() - getPaddingRight();
        availableHeight = mHeightResult - getPaddingTop() - getPaddingBottom();
        drawText = drawText.trim();
        int textlength = drawText.length();
        // Padding with spaces makes every cell get visited and its divider drawn; text longer than
        // the count is drawn in full past the last cell.
        if (textlength < mCodeCount) {
            int differentLength = Math.abs(textlength - mCodeCount);
            for (int i = 0; i < differentLength; i++) {
                drawText += " ";
            }
        }
        textlength = drawText.length();
        for (int i = 0; i < textlength; i++) {
            float indexX = availableWidth * i + availableWidth / 2;
            // Ascent is negative, so this is the glyph height above the baseline less the descent,
            // for example 30 minus 8 gives 22.
            float indentY = Math.abs(mTextPaint.ascent()) - mTextPaint.descent();
            // Half the height plus half that value places the baseline, for example 60 plus 11
            // gives 71 at height 120, so glyphs sit near the vertical middle.
            float indentYfortext = (availableHeight >> 1) + (indentY / 2);
            canvas.drawText(String.valueOf(drawText.charAt(i)), indexX, indentYfortext, mTextPaint);

            // Dividers go only between cells, at each cell's left edge, from 30% to 70% of the
            // available height, for example 36 to 84 at height 120.
            if (i > 0) {
                final int startx = availableWidth * i;
                canvas.drawLine(
                        startx, (float) (availableHeight * 0.3),
                        startx, (float) (availableHeight * 0.7),
                        mCenterLinePaint);
            }
        }
    }

    public int getCodeCount() {
        return mCodeCount;
    }

    /**
     * The count must be positive, since onDraw divides the width by it; the new filter replaces
     * any filters set before.
     */
    public void setCodeCount(int codeCount) {
        mCodeCount = codeCount;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeCount)});
        invalidate();
    }


    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

   /**
    * Screen width in pixels, read from the window manager's default display.
    */
   static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Not trimmed, unlike the text that onDraw paints.
     */
    public String getPinCode() {
        return getText().toString().toUpperCase();
    }

    public void setInputPinCodeListener(InputPinCodeListener inputPinCodeListener) {
        mInputPinCodeListener = inputPinCodeListener;
    }

    /**
     * Setting empty text fires the text watcher, and onDraw rebuilds drawText from the text in any
     * case.
     */
    public void clear() {
        drawText = "";
        setText("");
        invalidate();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The selected state follows focus, so state-based drawables can change with focus.
        setSelected(hasFocus);
    }

    /**
     * Called with the upper-cased text after each non-empty change, which can happen before every
     * cell is filled.
     */
    public interface InputPinCodeListener {
        void onGetPinCode(String code);
    }
}
