package o;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * The app's one phone-number helper, on libphonenumber. A number without a leading "+" is read in
 * the region of the device's locale.
 */
public final class PhoneNumberFormatter {
    public static final PhoneNumberFormatter INSTANCE = new PhoneNumberFormatter();

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    private PhoneNumberFormatter() {
    }

    public static PhoneNumberFormatter getInstance() {
        return INSTANCE;
    }

    private static String region() {
        String country = Locale.getDefault().getCountry();
        return country.isEmpty() ? "ZZ" : country;
    }

    /** The number in the text, or null when the text can be no phone number. */
    public Phonenumber.PhoneNumber parse(String text) {
        if (text == null || !text.matches("[+0-9 ()./-]+")) return null;
        try {
            Phonenumber.PhoneNumber number = util.parse(text, region());
            return util.isPossibleNumber(number) ? number : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The number in E.164 form ("+15550100123"), or null when the text holds no valid number. */
    public String normalize(String text) {
        Phonenumber.PhoneNumber number = parse(text);
        if (number == null || !util.isValidNumber(number)) return null;
        return util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /** The number as people write it internationally ("+1 555-010-0123"); "" for none. */
    public String format(Phonenumber.PhoneNumber number) {
        if (number == null) return "";
        return util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /** Formats a phone field as the user types, in the device's region. */
    public static class Watcher extends PhoneNumberFormattingTextWatcher {
        public Watcher(EditText field) {
            super(region());
        }
    }
}
