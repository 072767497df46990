/*
 * Keeps a tab indicator sized to, and positioned under, the child of container at anchorIndex
 * whenever the layout changes. The work runs only when the indicator's width differs from the
 * anchor's width, so later layout passes with the same width do nothing.
 */
package app;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class IndicatorLayoutListener implements View.OnLayoutChangeListener {
    public final LinearLayout container;
    public final int anchorIndex;
    public final View indicator;
    public final int fallbackIndex;

    public IndicatorLayoutListener(LinearLayout linearLayout, int i, View view, int i2) {
        this.container = linearLayout;
        this.anchorIndex = i;
        this.indicator = view;
        this.fallbackIndex = i2;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        LinearLayout container = this.container;
        View childAt = container.getChildAt(this.anchorIndex);
        View view2 = this.indicator;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view2.getLayoutParams();
        if (layoutParams.width != childAt.getWidth()) {
            layoutParams.width = childAt.getWidth();
            view2.setLayoutParams(layoutParams);
            int i9 = this.fallbackIndex;
            // The indicator starts at the left edge of the child at fallbackIndex, or at the
            // anchor itself when fallbackIndex is negative. It then goes to the anchor's left
            // edge. For example, going from a tab at left 0 to one at 240 slides 240 pixels.
            int left = i9 >= 0 ? container.getChildAt(i9).getLeft() : childAt.getLeft();
            view2.setTranslationX(left);
            // When system animations are off, or the start already equals the target, the
            // indicator jumps straight into place.
            if (!ValueAnimator.areAnimatorsEnabled() || left == childAt.getLeft()) {
                view2.setTranslationX(childAt.getLeft());
            } else {
                // Slides over 330 ms with a cubic path curve.
                view2.animate().translationX(childAt.getLeft()).setDuration(330L).setInterpolator(new PathInterpolator(0.22f, 1.0f, 0.36f, 1.0f)).start();
            }
        }
    }
}
