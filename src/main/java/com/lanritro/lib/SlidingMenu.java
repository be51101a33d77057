/*
 * Two full-size frames are stacked in one FrameLayout, with the menu frame added first so the
 * content frame draws over it. showMenu and showContent move the content frame with translationX
 * instead of relaying it out, and menuShowing records which state is on. onInterceptTouchEvent and
 * dispatchDraw both read that flag and the current translation, so the tap-to-close area and the
 * shadow follow wherever the content sits.
 */
package com.lanritro.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu behind the content: showMenu() slides the content to the right, leaving the behind offset
 * of it in view with the shadow drawn along its left edge; showContent() slides it back.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    /**
     * behind holds the menu and above holds the content. Because behind is added first, above is
     * drawn on top of it.
     */
    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean slidingEnabled = true;
    /**
     * True from showMenu until showContent. It drives toggle, touch interception and the shadow
     * drawing.
     */
    private boolean menuShowing;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    /**
     * Pixels of content left in view while the menu is open. It is also used as the menu frame's
     * right margin.
     */
    private int behindOffset;
    /**
     * Width in pixels of the shadow strip drawn to the left of the content's edge. A value of 0
     * gives empty bounds.
     */
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float behindScrollScale;
    private float fadeDegree;
    private boolean fadeEnabled;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        // The menu stays invisible until showMenu makes it visible.
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A ViewGroup does not draw itself by default. This is switched on because dispatchDraw
        // paints the shadow here.
        setWillNotDraw(false);
    }

    /**
     * Any earlier content view is removed first, so the content frame only ever holds one child.
     */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /**
     * The dimension is read in pixels and also set as the menu's right margin, so the menu ends
     * where the open content begins. For example, width 1080 and offset 200 put the menu at 0..880
     * and the content at x=880.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /**
     * The drawable is loaded through ContextCompat. invalidate repaints at once if the menu is
     * already showing.
     */
    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /** With sliding switched off the menu is laid out beside the content, so there is nothing to show. */
    public void showMenu() {
        if (slidingEnabled) {
            menuShowing = true;
            behind.setVisibility(View.VISIBLE);
            // The content's left edge is placed behindOffset from the right edge, so width 1080
            // and offset 200 give 880. max(...,0) stops an offset wider than the view, or a width
            // of 0 before layout, from producing a negative shift.
            above.setTranslationX(Math.max(getWidth() - behindOffset, 0));
            invalidate();
        }
    }

    /**
     * This runs even when sliding is off or the menu is already hidden. It resets the translation
     * to 0 and hides the menu frame.
     */
    public void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.INVISIBLE);
        invalidate();
    }

    /**
     * The branch follows menuShowing. With sliding disabled it calls showMenu, which then does
     * nothing, so the menu stays closed.
     */
    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** A touch on the part of the content left in view closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN at or to the right of the content's shifted edge counts. Returning
        // true takes the gesture away from the content's children. Touches on the open menu area
        // go down the normal path.
        if (menuShowing && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= above.getTranslationX()) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shadow is painted over the menu, just left of the
        // content edge.
        super.dispatchDraw(canvas);
        if (menuShowing && shadowDrawable != null) {
            int left = (int) above.getTranslationX();
            // The bounds run from shadowWidth left of the edge to the edge, at full height. For
            // example, edge 880 and width 20 give 860..880.
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    public interface OnOpenListener {
        void onOpen();
    }
}
