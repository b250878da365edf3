/*
 * Background task that reads the device contacts, decides whether to send their phone hashes to
 * the server, and afterwards starts a contacts sync. The upload runs when the contacts fingerprint
 * differs from the stored one, when the user asked for it, or when the last refresh is 12 or more
 * hours old (24 on a metered network). A run the user did not start is skipped for a user who
 * skips uploads. doInBackground stores the contacts in ContactsRepository and reports early exits
 * to the callback. onPostExecute then marks contacts loaded, posts an update event and runs
 * ContactsSyncTask if syncAfter is set.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cm.confide.android.App;
import cm.confide.android.api.Api;
import cm.confide.android.api.UploadContactsRequest;
import cm.confide.android.model.Contact;
import cm.confide.android.model.User;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ContactsUploadTask extends AsyncTask<Void, Void, List<Contact>> {
  public final boolean userInitiated;
  public boolean syncAfter = false;
  @NonNull public final ContactsRepository.ResultCallback callback;

  public ContactsUploadTask(boolean userInitiated, @Nullable ContactsRepository.ResultCallback callback) {
    this.userInitiated = userInitiated;
    // Wraps the nullable callback so the code below can call it without null checks.
    this.callback = success -> {
      if (callback != null) {
        callback.onResult(success);
      }
    };
  }

  @Override
  public List<Contact> doInBackground(Void... voids) {
    final User user = App.instance.getCurrentUser();
    final List<Contact> contacts = Contacts.INSTANCE.all();
    // With no contacts, success is reported and the method returns before syncAfter is set, so no
    // sync follows.
    if (contacts.isEmpty()) {
      callback.onResult(true);
      return contacts;
    }
    ContactsRepository.getInstance().contacts = contacts;
    final int fingerprint = ContactsUtils.fingerprint(contacts);
    // A changed fingerprint or a user request forces the upload; otherwise the time check below
    // decides.
    boolean uploadAddressBook = PrefsStore.getInt("uploadedAddressBookFingerprint", 0) != fingerprint || userInitiated;
    if (!uploadAddressBook) {
      final long lastRefreshDate = PrefsStore.getLong("contactsLastRefreshDate", 0L);
      // Zero means no refresh was ever recorded, which forces an upload.
      if (lastRefreshDate != 0) {
        final ConnectivityManager cm = (ConnectivityManager)App.instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final long minimumDifference = cm.isActiveNetworkMetered() ? 24 : 12;
        final long diff = new Date().getTime() - lastRefreshDate;
        // Counts whole hours by integer division. For example, 13.5 hours gives 13, which meets
        // the unmetered limit of 12 but not the metered limit of 24.
        uploadAddressBook = diff / (60 * 60 * 1000) >= minimumDifference;
      } else {
        uploadAddressBook = true;
      }
    }
    // This check comes after the ones above, so for automatic runs it overrides a changed
    // fingerprint.
    if (!userInitiated && user.skipsContactUpload()) {
      uploadAddressBook = false;
    }
    // Set before the remaining exits, so every path past this point triggers a sync in
    // onPostExecute.
    syncAfter = true;
    if (!uploadAddressBook) {
      callback.onResult(true);
      return contacts;
    }
    // The fingerprint and refresh time are saved before any request is sent.
    PrefsStore.putInt("uploadedAddressBookFingerprint", fingerprint);
    PrefsStore.putLong("contactsLastRefreshDate", new Date().getTime());
    final Set<String> phoneHashes = new HashSet<>(contacts.size());
    for (Contact contact : contacts) {
      phoneHashes.addAll(contact.getHashes());
    }
    // Contacts carry no hashes, so there is nothing to send, and this is reported as success.
    if (phoneHashes.isEmpty()) {
      callback.onResult(true);
      return contacts;
    }
    final Api client = App.getApi();
    // With no API client, failure is reported, but the sync still runs later because syncAfter is
    // already set.
    if (client == null) {
      callback.onResult(false);
      return contacts;
    }
    final List<String> destinationHashes = Lists.newArrayList(phoneHashes);
    // On this path the upload result is handled by this listener rather than reported here.
    final ContactsUploadListener listener = new ContactsUploadListener(this);
    client.uploadContacts(new UploadContactsRequest.Builder()
        .destination_hashes(destinationHashes)
        .user_initiated(userInitiated)
        .build(), listener);
    return contacts;
  }

  @Override public void onPostExecute(List<Contact> contacts) {
    // Runs on the main thread after doInBackground and marks contacts loaded even after an early
    // return.
    ContactsRepository.getInstance().contactsLoaded.set(true);
    if (contacts != null && !contacts.isEmpty()) {
      Events.bus.post(new Events.ContactsUpdated());
    }
    if (syncAfter) new ContactsSyncTask().execute();
  }
}
