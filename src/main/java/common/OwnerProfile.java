package common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cm.confide.android.model.User;
import cm.confide.android.model.UserEmail;
import cm.confide.android.model.UserPhone;

/**
 * The device owner's own contact card ("Me"): name, emails and phones, to prefill the signup form.
 * Without the card, or without the permission to read it, the user is empty.
 */
public final class OwnerProfile {
    private static final Uri PROFILE_DATA = Uri.withAppendedPath(
            ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

    private OwnerProfile() {
    }

    public static User load(Context context) {
        User user = new User();
        String[] columns = {ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2, ContactsContract.Data.DATA3};
        try (Cursor cursor = context.getContentResolver().query(PROFILE_DATA, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String type = cursor.getString(0);
                String value = cursor.getString(1);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                    user.firstName = cursor.getString(2);
                    user.lastName = cursor.getString(3);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type) && value != null) {
                    UserEmail email = new UserEmail();
                    email.email = value;
                    user.emails.add(email);
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type) && value != null) {
                    UserPhone phone = new UserPhone();
                    phone.phone = value;
                    user.phones.add(phone);
                }
            }
        } catch (RuntimeException e) {
            // No profile provider, or no permission to read it: nothing to prefill.
        }
        return user;
    }

}
