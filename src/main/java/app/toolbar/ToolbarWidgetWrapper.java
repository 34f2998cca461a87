/*
 * Adapts a support Toolbar to the DecorToolbar role by keeping action-bar settings in fields and
 * pushing them onto the toolbar. What is pushed depends on a bit mask of ActionBar DISPLAY_*
 * flags: title, subtitle, icon, logo, navigation icon, custom view and tabs. The constructor reads
 * starting values from the toolbar and, when asked, from the theme's ActionBar style, then settles
 * the mask. setDisplayOptions compares the old and new mask and calls the update helpers only for
 * flags that flipped. Each helper recomputes one toolbar property from the current fields and
 * mask, so the fields are the source and the toolbar mirrors them.
 */
package app.toolbar;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.appcompat.R;
import android.support.v7.widget.ScrollingTabContainerView;
import android.support.v7.widget.TintTypedArray;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ToolbarWidgetWrapper implements DecorToolbar {

    public Toolbar toolbar;
    /**
     * Bit mask of ActionBar DISPLAY_* flags; it starts at 0, so every flag counts as off until
     * setDisplayOptions or the constructor's preset assigns it.
     */
    public int displayOptions;
    public View tabView;
    public Drawable icon;
    public Drawable logo;
    public Drawable navigationIcon;
    public Drawable defaultNavigationIcon;
    /**
     * True once a title came from the toolbar or the theme; while true, setWindowTitle leaves the
     * title alone.
     */
    public boolean titleSet;
    public int navigationMode = 0;
    public CharSequence title;
    public CharSequence subtitle;
    public CharSequence navigationContentDescription;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
    public ActionMenuPresenter menuPresenter;
    public View customNavView;
    public int navigationDescriptionRes = 0;

    /**
     * When style is true, the theme's ActionBar attributes are applied; otherwise a fixed display
     * preset is chosen. In both cases the navigation description and click listener are set up at
     * the end.
     */
    public ToolbarWidgetWrapper(Toolbar toolbar, boolean style) {
        int defaultNavigationDescriptionRes = R.string.abc_action_bar_up_description;
        this.navigationDescriptionRes = 0;
        this.toolbar = toolbar;
        title = toolbar.getTitle();
        subtitle = toolbar.getSubtitle();
        titleSet = title != null;
        navigationIcon = toolbar.getNavigationIcon();
        // Attributes come from the theme's actionBarStyle against the ActionBar styleable; the
        // array is recycled only after both branches have read from it.
        TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(toolbar.getContext(), null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        defaultNavigationIcon = typedArray.getDrawable(R.styleable.ActionBar_homeAsUpIndicator);
        if (style) {
            CharSequence titleText = typedArray.getText(R.styleable.ActionBar_title);
            if (!TextUtils.isEmpty(titleText)) {
                titleSet = true;
                // displayOptions is still 0 here, so this only stores the title; the toolbar
                // receives it when setDisplayOptions below turns DISPLAY_SHOW_TITLE on.
                setTitleInternal(titleText);
            }
            CharSequence subtitleText = typedArray.getText(R.styleable.ActionBar_subtitle);
            if (!TextUtils.isEmpty(subtitleText)) {
                subtitle = subtitleText;
                // With displayOptions still 0 this check fails, so the subtitle is only stored and
                // reaches the toolbar through setDisplayOptions.
                if ((displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                    toolbar.setSubtitle(subtitleText);
                }
            }
            Drawable logoDrawable = typedArray.getDrawable(R.styleable.ActionBar_logo);
            if (logoDrawable != null) {
                // updateLogo runs while no flags are set and so clears the toolbar logo; the
                // stored logo appears once setDisplayOptions flips DISPLAY_SHOW_HOME or
                // DISPLAY_USE_LOGO.
                setLogo(logoDrawable);
            }
            Drawable iconDrawable = typedArray.getDrawable(R.styleable.ActionBar_icon);
            if (iconDrawable != null) {
                icon = iconDrawable;
                updateLogo();
            }
            // Falls back to the theme's up indicator only if the toolbar had no navigation icon of
            // its own.
            if (this.navigationIcon == null) {
                if (defaultNavigationIcon != null) {
                    navigationIcon = defaultNavigationIcon;
                    updateNavIcon();
                }
            }
            // Because the previous mask is 0, every flag set in the theme value counts as changed,
            // so each matching refresh runs once with the fields gathered above.
            setDisplayOptions(typedArray.getInt(R.styleable.ActionBar_displayOptions, 0));
            int customNavLayout = typedArray.getResourceId(R.styleable.ActionBar_customNavigationLayout, 0);
            if (customNavLayout != 0) {
                // Inflated against the toolbar as parent but not attached, so it gets toolbar
                // layout params without being added yet.
                View view = LayoutInflater.from(toolbar.getContext()).inflate(customNavLayout, this.toolbar, false);
                if (!(customNavView == null || (displayOptions & ActionBar.DISPLAY_SHOW_CUSTOM) == 0)) {
                    toolbar.removeView(customNavView);
                }
                customNavView = view;
                // If DISPLAY_SHOW_CUSTOM is already on, the view is added here and the
                // setDisplayOptions call below sees no change for that flag; if it is off, nothing
                // is added here and setDisplayOptions adds it when the flag flips. Either way the
                // view is added once.
                if (!(view == null || (displayOptions & ActionBar.DISPLAY_SHOW_CUSTOM) == 0)) {
                    toolbar.addView(customNavView);
                }
                setDisplayOptions(displayOptions | ActionBar.DISPLAY_SHOW_CUSTOM);
            }
            // getLayoutDimension can return the negative MATCH_PARENT or WRAP_CONTENT codes; only
            // a positive pixel height replaces the toolbar's height.
            int height = typedArray.getLayoutDimension(R.styleable.ActionBar_height, 0);
            if (height > 0) {
                ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
                layoutParams.height = height;
                toolbar.setLayoutParams(layoutParams);
            }
            // -1 marks an unset inset. If either is set the other is clamped to 0, e.g. start 16px
            // with no end gives (16, 0).
            int insetStart = typedArray.getDimensionPixelOffset(R.styleable.ActionBar_contentInsetStart, -1);
            int insetEnd = typedArray.getDimensionPixelOffset(R.styleable.ActionBar_contentInsetEnd, -1);
            if (insetStart >= 0 || insetEnd >= 0) {
                toolbar.setContentInsetsRelative(Math.max(insetStart, 0), Math.max(insetEnd, 0));
            }
            int styleRes = typedArray.getResourceId(R.styleable.ActionBar_titleTextStyle, 0);
            if (styleRes != 0) {
                toolbar.setTitleTextAppearance(toolbar.getContext(), styleRes);
            }
            styleRes = typedArray.getResourceId(R.styleable.ActionBar_subtitleTextStyle, 0);
            if (styleRes != 0) {
                toolbar.setSubtitleTextAppearance(toolbar.getContext(), styleRes);
            }
            styleRes = typedArray.getResourceId(R.styleable.ActionBar_popupTheme, 0);
            if (styleRes != 0) {
                this.toolbar.setPopupTheme(styleRes);
            }
        } else {
            // The mask is assigned directly here, skipping setDisplayOptions, so no refresh
            // helpers run. The preset depends on whether the toolbar already has a navigation
            // icon, which then also becomes the default icon.
            if (this.toolbar.getNavigationIcon() != null) {
                displayOptions = 15;
                defaultNavigationIcon = this.toolbar.getNavigationIcon();
            } else {
                displayOptions = 11;
            }
        }
        typedArray.recycle();
        // navigationDescriptionRes was set to 0 above, so this adopts the up-description string.
        // Its text is pushed only if the toolbar has no description of its own, and only takes
        // effect while DISPLAY_HOME_AS_UP is on.
        if (defaultNavigationDescriptionRes != navigationDescriptionRes) {
            navigationDescriptionRes = defaultNavigationDescriptionRes;
            if (TextUtils.isEmpty(this.toolbar.getNavigationContentDescription())) {
                navigationContentDescription = navigationDescriptionRes != 0 ? getContext().getString(navigationDescriptionRes) : null;
                updateNavContentDescription();
            }
        }
        // The field then mirrors whatever description the toolbar ended up with.
        navigationContentDescription = this.toolbar.getNavigationContentDescription();
        this.toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    /**
     * The text is stored even when DISPLAY_SHOW_TITLE is off and is shown once that flag turns on.
     */
    public void setWindowTitle(CharSequence title) {
        if (!titleSet) {
            this.title = title;
            if ((this.displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                this.toolbar.setTitle(title);
            }
        }
    }

    /**
     * Fades alpha to 1 for VISIBLE and to 0 for any other value; the listener is handed the target
     * visibility.
     */
    public ViewPropertyAnimatorCompat animateToVisibility(int visibility, long duration) {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(toolbar);
        animator.alpha(visibility == View.VISIBLE ? 1.0F : 0.0F);
        animator.setDuration(duration);
        animator.setListener(new VisibilityAnimatorListener(this, visibility));
        return animator;
    }

    public void setCollapsible(boolean collapsible) {
    }

    public Context getContext() {
        return this.toolbar.getContext();
    }

    /**
     * Example: going from DISPLAY_SHOW_HOME|DISPLAY_SHOW_TITLE to the same plus DISPLAY_HOME_AS_UP
     * makes changed equal DISPLAY_HOME_AS_UP alone, so only the navigation branch runs. Setting an
     * identical mask does nothing.
     */
    public void setDisplayOptions(int options) {
        // Bits that changed compared with the previous options
        int changed = displayOptions ^ options;
        displayOptions = options;
        if (changed != 0) {
            if ((changed & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                // The description is refreshed only when the up flag turns on; the icon refresh
                // also runs when it turns off, which clears the icon.
                if ((options & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                    updateNavContentDescription();
                }
                updateNavIcon();
            }
            if ((changed & (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME)) != 0) {
                updateLogo();
            }
            // Turning the title flag off blanks both texts on the toolbar, while the fields keep
            // them for when it turns back on.
            if ((changed & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                if ((options & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                    this.toolbar.setTitle(this.title);
                    this.toolbar.setSubtitle(this.subtitle);
                } else {
                    this.toolbar.setTitle(null);
                    this.toolbar.setSubtitle(null);
                }
            }
            // The custom view is added or removed only when its flag flips and a view exists,
            // which keeps it from being added twice.
            if (!((changed & ActionBar.DISPLAY_SHOW_CUSTOM) == 0 || customNavView == null)) {
                if ((options & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
                    this.toolbar.addView(this.customNavView);
                } else {
                    this.toolbar.removeView(this.customNavView);
                }
            }
        }
    }

    public void showProgressBar() {
        Log.i("ToolbarWidgetWrapper", "Progress display unsupported");
    }

    public void hideProgressBar() {
        Log.i("ToolbarWidgetWrapper", "Progress display unsupported");
    }

    /**
     * The old tab view is removed only while it is still a child of the toolbar. The new one is
     * inserted at index 0 only in tabs navigation mode; otherwise it is just stored.
     */
    public void setEmbeddedTabView(ScrollingTabContainerView tabView) {
        if (this.tabView != null) {
            if (this.tabView.getParent() == toolbar) {
                toolbar.removeView(this.tabView);
            }
        }
        this.tabView = tabView;
        if (tabView != null && navigationMode == ActionBar.NAVIGATION_MODE_TABS) {
            this.toolbar.addView(this.tabView, 0);
            // The cast relies on the toolbar having given the view Toolbar layout params during
            // addView.
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) this.tabView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
            tabView.setAllowCollapse(true);
        }
    }

    /**
     * Unlike setWindowTitle, this ignores titleSet and always overwrites the stored title.
     */
    public final void setTitleInternal(CharSequence title) {
        this.title = title;
        if ((this.displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
            this.toolbar.setTitle(title);
        }
    }

    public void setLogo(Drawable drawable) {
        this.logo = drawable;
        updateLogo();
    }

    /**
     * Acts only while DISPLAY_HOME_AS_UP is on; an empty stored description falls back to the
     * string resource id.
     */
    public final void updateNavContentDescription() {
        if ((displayOptions & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            if (TextUtils.isEmpty(navigationContentDescription)) {
                toolbar.setNavigationContentDescription(navigationDescriptionRes);
            } else {
                toolbar.setNavigationContentDescription(navigationContentDescription);
            }
        }
    }

    /**
     * With DISPLAY_HOME_AS_UP off the icon is cleared; with it on, navigationIcon wins and
     * defaultNavigationIcon is the fallback.
     */
    public final void updateNavIcon() {
        Drawable drawable;
        if ((displayOptions & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            drawable = navigationIcon;
            if (drawable == null) {
                drawable = defaultNavigationIcon;
            }
        } else {
            drawable = null;
        }
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * DISPLAY_SHOW_HOME with DISPLAY_USE_LOGO shows logo, or icon if logo is null.
     * DISPLAY_SHOW_HOME alone shows icon. Without DISPLAY_SHOW_HOME the logo is cleared whatever
     * else is set.
     */
    public final void updateLogo() {
        Drawable drawable = null;
        if ((displayOptions & ActionBar.DISPLAY_SHOW_HOME) != 0) {
            drawable = (displayOptions & ActionBar.DISPLAY_USE_LOGO) != 0 ? logo != null ? logo : icon : icon;
        }
        this.toolbar.setLogo(drawable);
    }
}
