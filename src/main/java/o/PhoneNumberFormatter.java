package o;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/** Phone numbers typed or stored (libphonenumber), read in the device's region. */
public final class PhoneNumberFormatter {
    private static final PhoneNumberFormatter INSTANCE = new PhoneNumberFormatter();

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    public static PhoneNumberFormatter getInstance() {
        return INSTANCE;
    }

    /** The number in E.164 form ("+15551234567"), or null when the text is no valid phone number. */
    public String normalize(String text) {
        Phonenumber.PhoneNumber number = parse(text);
        return number != null && util.isValidNumber(number) ? util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
    }

    /** The parsed number, or null. */
    public Phonenumber.PhoneNumber parse(String text) {
        if (text == null || !text.matches("[+0-9 ()./-]+")) return null;
        try {
            return util.parse(text, Locale.getDefault().getCountry());
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The number as people write it internationally; "" for none. */
    public String format(Phonenumber.PhoneNumber number) {
        return number == null ? "" : util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }
}
