package o;

import android.content.Context;
import android.telephony.TelephonyManager;

/** What the device knows of its owner: the line's phone number, when it may be read. */
public final class DeviceProfile {
    public String phone;

    public static final class Reader {
        private Reader() {}

        public static DeviceProfile from(Context context) {
            DeviceProfile profile = new DeviceProfile();
            try {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null) profile.phone = telephony.getLine1Number();
            } catch (SecurityException e) {
                // READ_PHONE_STATE not granted: the number stays unknown
            }
            return profile;
        }
    }
}
