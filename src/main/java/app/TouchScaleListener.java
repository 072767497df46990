/*
 * Gives a pressed view a brief shrink-and-restore animation and leaves the touch event to the
 * view's own handlers.
 */
package app;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

public final class TouchScaleListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // With animations turned off system-wide, nothing is scaled. Action 0 (press) shrinks to
        // 97% in 120 ms; 1 (release) and 3 (cancel) restore full size in 230 ms.
        if (ValueAnimator.areAnimatorsEnabled()) {
            if (motionEvent.getActionMasked() == 0) {
                view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(120).setInterpolator(new PathInterpolator(0.22f, 1.0f, 0.36f, 1.0f)).start();
            } else if (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3) {
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(230).setInterpolator(new PathInterpolator(0.22f, 1.0f, 0.36f, 1.0f)).start();
            }
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }
}
