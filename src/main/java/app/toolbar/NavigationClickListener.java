/*
 * Reports navigation clicks as a selection of android.R.id.home to the wrapper's window callback,
 * reading the callback, the flag and the title from the wrapper on every click.
 */
package app.toolbar;

import android.support.v7.view.menu.ActionMenuItem;
import android.view.View;

/**
 * Navigation click: once the menu is prepared, the window callback gets a home item titled with
 * the toolbar's title.
 */
public class NavigationClickListener implements View.OnClickListener {

    public final ToolbarWidgetWrapper wrapper;

    public NavigationClickListener(ToolbarWidgetWrapper toolbarWidgetWrapper) {
        wrapper = toolbarWidgetWrapper;
    }

    @Override
    public void onClick(View view) {
        // Clicks before menuPrepared, or with no callback, are dropped rather than queued.
        if (wrapper.windowCallback != null && wrapper.menuPrepared) {
            wrapper.windowCallback.onMenuItemSelected(0,
                    new ActionMenuItem(wrapper.getContext(), 0, android.R.id.home, 0, 0, wrapper.title));
        }
    }
}
