/*
 * Robolectric tests driving ToolbarWidgetWrapper on a real support Toolbar set as the content view
 * of a started MainActivity. They check option defaults and which toolbar parts each option value
 * shows or hides, title precedence, animated hiding, tab insertion, home selection on navigation
 * clicks, and a saved state round trip through ToolbarStateCreator.
 */
package app.toolbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.view.WindowCallbackWrapper;
import android.support.v7.widget.ScrollingTabContainerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanlero.shop.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The toolbar decor on a real support Toolbar in the app's themed activity. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarWidgetWrapperTest {
    MainActivity activity;
    Toolbar toolbar;
    /**
     * One drawable instance, so assertSame can prove the wrapper kept the toolbar's own icon.
     */
    Drawable nav = new ColorDrawable(0xFF1E88E5);

    @Before
    public void makeToolbar() {
        // setup() takes the activity through create, start and resume, and setContentView attaches
        // the toolbar so its views can be clicked and animated.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        toolbar = new Toolbar(activity);
        activity.setContentView(toolbar);
    }

    @Test
    public void styledWrapperTakesDisplayOptionsAndUpIndicator() {
        ToolbarWidgetWrapper wrapper = new ToolbarWidgetWrapper(toolbar, true);
        // With theme styling the expected options are 8, and the default icon is remembered
        // without being pushed onto the toolbar.
        assertEquals(8, wrapper.displayOptions);
        assertNotNull(wrapper.defaultNavigationIcon);
        assertSame(wrapper.defaultNavigationIcon, wrapper.navigationIcon);
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void unstyledWrapperDefaultsByNavigationIcon() {
        // Unstyled, the options are 11 with no navigation icon and 15 with one, so the icon alone
        // adds 4, the value that setDisplayOptions(4) below turns into a visible icon.
        assertEquals(11, new ToolbarWidgetWrapper(toolbar, false).displayOptions);
        Toolbar withNav = new Toolbar(activity);
        withNav.setNavigationIcon(nav);
        ToolbarWidgetWrapper wrapper = new ToolbarWidgetWrapper(withNav, false);
        assertEquals(15, wrapper.displayOptions);
        assertSame(nav, wrapper.defaultNavigationIcon);
    }

    @Test
    public void displayOptionsToggleTitleLogoAndNavigation() {
        ToolbarWidgetWrapper wrapper = new ToolbarWidgetWrapper(toolbar, false);
        // Each setDisplayOptions value is paired with the toolbar getter it should change: 3 drops
        // the title, 2 drops the logo set under 3, 4 shows a navigation icon and 0 removes it.
        wrapper.setWindowTitle("商城");
        assertEquals("商城", toolbar.getTitle());
        wrapper.setDisplayOptions(3);
        assertNull(toolbar.getTitle());
        Drawable logo = new ColorDrawable(0xFFE53935);
        wrapper.setLogo(logo);
        assertSame(logo, toolbar.getLogo());
        wrapper.setDisplayOptions(2);
        assertNull(toolbar.getLogo());
        wrapper.setDisplayOptions(4);
        assertNotNull(toolbar.getNavigationIcon());
        wrapper.setDisplayOptions(0);
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void windowTitleDoesNotReplaceASetTitle() {
        toolbar.setTitle("已设置");
        // A title already on the toolbar wins over the window title.
        new ToolbarWidgetWrapper(toolbar, false).setWindowTitle("窗口");
        assertEquals("已设置", toolbar.getTitle());
    }

    @Test
    public void animateToGoneEndsGone() {
        new ToolbarWidgetWrapper(toolbar, false).animateToVisibility(View.GONE, 200);
        // Advancing the paused main looper past the 200 ms duration lets the animation finish, so
        // the end callback applies GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void tabViewInTabModeGoesFirst() {
        // A prior child proves the tab view is inserted at index 0, not appended.
        toolbar.addView(new View(activity));
        ToolbarWidgetWrapper wrapper = new ToolbarWidgetWrapper(toolbar, false);
        wrapper.navigationMode = 2;
        ScrollingTabContainerView tabs = new ScrollingTabContainerView(activity);
        wrapper.setEmbeddedTabView(tabs);
        assertSame(tabs, toolbar.getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, tabs.getLayoutParams().width);
    }

    @Test
    public void navigationClickSelectsHomeOnlyWhenMenuPrepared() {
        toolbar.setNavigationIcon(nav);
        toolbar.setTitle("商城");
        ToolbarWidgetWrapper wrapper = new ToolbarWidgetWrapper(toolbar, false);
        // A one-slot array lets the anonymous callback record the item it receives.
        final MenuItem[] selected = new MenuItem[1];
        wrapper.windowCallback = new WindowCallbackWrapper(activity.getWindow().getCallback()) {
            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                selected[0] = item;
                return true;
            }
        };
        View button = null;
        // Finds the ImageButton the toolbar created for its navigation icon; the last match is
        // kept.
        for (int n = 0; n < toolbar.getChildCount(); n++) {
            if (toolbar.getChildAt(n) instanceof ImageButton) {
                button = toolbar.getChildAt(n);
            }
        }
        button.performClick();
        // No selection before menuPrepared; after it, the home item carries the toolbar's title.
        assertNull(selected[0]);
        wrapper.menuPrepared = true;
        button.performClick();
        assertEquals(android.R.id.home, selected[0].getItemId());
        assertEquals("商城", selected[0].getTitle());
    }

    @Test
    public void savedStateComesBackFromParcel() {
        // saveHierarchyState only stores views that have an id, and the map is then read back by
        // that id.
        toolbar.setId(1);
        SparseArray<Parcelable> states = new SparseArray<>();
        toolbar.saveHierarchyState(states);
        Parcel parcel = Parcel.obtain();
        states.get(1).writeToParcel(parcel, 0);
        // The first serialization, kept to compare each re-serialized copy against.
        byte[] written = parcel.marshall();
        ToolbarStateCreator creator = new ToolbarStateCreator();
        for (int n = 0; n < 2; n++) {
            parcel.setDataPosition(0);
            // Pass 0 uses the plain overload and pass 1 the ClassLoader one; rewinding to position
            // 0 first lets both read the same bytes.
            Object state = n == 0 ? creator.createFromParcel(parcel) : creator.createFromParcel(parcel, getClass().getClassLoader());
            assertTrue(state instanceof Toolbar.SavedState);
            Parcel again = Parcel.obtain();
            ((Toolbar.SavedState) state).writeToParcel(again, 0);
            assertArrayEquals(written, again.marshall());
        }
    }
}
