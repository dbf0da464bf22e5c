/*
 * An EditText limited to six number digits and centred, which draws a stroke rectangle around
 * itself after the normal text drawing. The border starts white and 2 dp wide. setBorderColor and
 * setBorderWidth change the shared paint and call invalidate, so the next draw uses the new
 * values.
 */
package com.briratia.sparkschool.features.otp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Six-digit code field drawn with a border whose colour and width the screen sets.
 */
public class OtpView extends AppCompatEditText {

    /**
     * The LengthFilter cuts off input beyond this count, including pasted text.
     */
    private static final int CODE_LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // Converts 2 dp to pixels: on a density of 3.0, 2 × 3.0 gives 6 px.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Takes pixels, not dp, unlike the default set in init.
     */
    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps it whole inside
        // the view. For a width of 6, the rectangle runs from 3 to width minus 3.
        float half = borderPaint.getStrokeWidth() / 2;
        // Adding the scroll offsets keeps the border on the visible area when the text scrolls the
        // canvas.
        canvas.drawRect(getScrollX() + half, getScrollY() + half,
                getScrollX() + getWidth() - half, getScrollY() + getHeight() - half, borderPaint);
    }
}
