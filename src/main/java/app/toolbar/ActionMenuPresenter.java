package app.toolbar;

/**
 * Type of ToolbarWidgetWrapper.menuPresenter.
 */
public class ActionMenuPresenter {
}
