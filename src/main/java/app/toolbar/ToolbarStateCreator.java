/*
 * Recreates Toolbar.SavedState objects from a Parcel during Android state restore, passing the
 * class loader when one is supplied and null otherwise, and allocates typed arrays of that state.
 */
package app.toolbar;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;

public final class ToolbarStateCreator implements Parcelable.ClassLoaderCreator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new Toolbar.SavedState(parcel, null);
    }

    @Override
    public Object[] newArray(int size) {
        return new Toolbar.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new Toolbar.SavedState(parcel, classLoader);
    }
}
