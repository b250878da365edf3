package app.core;

import cm.confide.android.model.UserDestination;

/** Hears which of a contact's emails or phone numbers was picked. */
public interface DestinationPicker {
    void onDestinationPicked(UserDestination destination);
}
