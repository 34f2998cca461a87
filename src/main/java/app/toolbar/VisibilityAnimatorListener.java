/*
 * Animator listener that forces the wrapper's toolbar visible for the whole animation and applies
 * the target visibility only if the animation ran to completion.
 */
package app.toolbar;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the toolbar when the animation starts and gives it the asked visibility when it ends,
 * unless it was cancelled.
 */
public class VisibilityAnimatorListener extends ViewPropertyAnimatorListenerAdapter {

    public final ToolbarWidgetWrapper wrapper;
    public final int visibility;
    /**
     * Set once by a cancel and never reset, so a cancelled run leaves the toolbar visible; use a
     * fresh listener for each animation.
     */
    public boolean canceled = false;

    public VisibilityAnimatorListener(ToolbarWidgetWrapper toolbarWidgetWrapper, int visibility) {
        wrapper = toolbarWidgetWrapper;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(View view) {
        wrapper.toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(View view) {
        if (!canceled) {
            wrapper.toolbar.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimationCancel(View view) {
        canceled = true;
    }
}
