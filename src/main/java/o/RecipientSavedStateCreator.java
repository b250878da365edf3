/*
 * Lets Android rebuild the recipient field's SavedState from a parcel: createFromParcel hands the
 * parcel to SavedState's parcel constructor, and newArray gives the typed array the framework asks
 * for.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import cm.confide.android.widget.UserMultiAutoCompleteTextView;

/** Reads the recipient field's saved state (its recipients) back from a parcel. */
public class RecipientSavedStateCreator implements Parcelable.Creator<UserMultiAutoCompleteTextView.SavedState> {
    @Override
    public UserMultiAutoCompleteTextView.SavedState createFromParcel(Parcel parcel) {
        return new UserMultiAutoCompleteTextView.SavedState(parcel);
    }

    @Override
    public UserMultiAutoCompleteTextView.SavedState[] newArray(int size) {
        return new UserMultiAutoCompleteTextView.SavedState[size];
    }
}
