package app.toolbar;

/**
 * Type of ToolbarWidgetWrapper.menuPresenter.
 */
public class g {
}
