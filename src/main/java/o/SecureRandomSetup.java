package o;

/**
 * The fix of SecureRandom's seeding that Android 4.1 to 4.3 needed. The app runs on later
 * versions, which seed it well, so applying it changes nothing.
 */
public final class SecureRandomSetup {
    public void apply() {
    }
}
