// Stand-in for the SpotlightView library (com.wooplr.spotlight), not the real library.
// A small overlay over the activity: it dims the screen around the target view, rings the target
// and shows the heading and subheading beside it. A touch (or back, if asked) removes it.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpotlightView extends FrameLayout {
    private static final String USAGE_PREFS = "spotlight_usage";

    private final Activity activity;
    private final LinearLayout texts;
    private final TextView heading, subHeading;
    /**
     * Until maskColor is called, this paint keeps Paint's default opaque black, which hides
     * everything around the target.
     */
    private final Paint maskPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private View focusBefore;
    private boolean performClick, dismissOnTouch, dismissOnBackPress;

    private SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        int pad = dp(16);
        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, pad, pad, pad);
        heading = new TextView(activity);
        subHeading = new TextView(activity);
        texts.addView(heading);
        texts.addView(subHeading);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dp(2));
    }

    private int dp(int value) {
        // The cast truncates, so fractional pixel sizes round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** The target's bounds in this overlay's coordinates. */
    private Rect targetRect() {
        int[] t = new int[2];
        int[] me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        int left = t[0] - me[0];
        int top = t[1] - me[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Text goes below a target in the upper half of the screen, above one in the lower half.
        Rect r = targetRect();
        if (r.centerY() < getHeight() / 2) {
            texts.setY(r.bottom);
        } else {
            texts.setY(r.top - texts.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = targetRect();
        // Dim everything but the target.
        canvas.drawRect(0, 0, getWidth(), r.top, maskPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, maskPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, maskPaint);
        // Only an outlined rectangle marks the target, and lineAndArcColor colours just this
        // outline. The library draws an arc and a line to the text instead.
        canvas.drawRect(r, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The click goes to the target only on the lifting of a touch inside its bounds. It
            // runs before any dismiss, so the target still sees the overlay attached.
            if (performClick && targetRect().contains((int) event.getX(), (int) event.getY())) {
                target.performClick();
            }
            if (dismissOnTouch) {
                dismiss();
            }
        }
        // The screen below takes no touches while the spotlight shows.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dismissOnBackPress && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            // Back is consumed on both down and up, but dismissal happens only on up. The activity
            // never sees that back press while the overlay shows.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            // Focus returns to the view that held it before show, so later back presses reach the
            // screen below again.
            if (focusBefore != null) {
                focusBefore.requestFocus();
            }
        }
    }

    public static class Builder {
        private final SpotlightView spotlight;
        private String usageId;

        public Builder(Activity activity) {
            spotlight = new SpotlightView(activity);
        }

        // Animation settings are accepted; the overlay appears at once and can be dismissed at once.
        public Builder introAnimationDuration(long duration) {
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder fadeinTextDuration(long duration) {
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        /** A touch on the target also clicks it. */
        public Builder performClick(boolean performClick) {
            spotlight.performClick = performClick;
            return this;
        }

        public Builder headingTvColor(int color) {
            spotlight.heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int sizeSp) {
            spotlight.heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return this;
        }

        public Builder headingTvText(String text) {
            spotlight.heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            spotlight.subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int sizeSp) {
            spotlight.subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            spotlight.subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            spotlight.maskPaint.setColor(color);
            return this;
        }

        public Builder target(View target) {
            spotlight.target = target;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            spotlight.ringPaint.setColor(color);
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            spotlight.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismissOnBackPress) {
            spotlight.dismissOnBackPress = dismissOnBackPress;
            return this;
        }

        /** A spotlight with a usage id that was already shown is not shown again. */
        public Builder usageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        /** Adds the overlay over the activity's window content. */
        public SpotlightView show() {
            Activity activity = spotlight.activity;
            SharedPreferences used = activity.getSharedPreferences(USAGE_PREFS, Activity.MODE_PRIVATE);
            if (usageId != null) {
                if (used.getBoolean(usageId, false)) {
                    return spotlight;
                }
                // The id is recorded before the overlay is added, so it counts as shown even if
                // the app closes at once. The early return above hands back an overlay that was
                // never attached, and dismissing it does nothing, since it has no parent.
                used.edit().putBoolean(usageId, true).apply();
            }
            spotlight.focusBefore = activity.getCurrentFocus();
            ((ViewGroup) activity.getWindow().getDecorView()).addView(spotlight,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Focus is needed here because key events reach only the focused branch of the decor
            // view. Without it, dismissOnBackPress would never see the back key.
            spotlight.requestFocus();
            return spotlight;
        }
    }
}
