package o;

/** Sizes a hash set for a known number of participants. */
public final class ParticipantHelper {
    private ParticipantHelper() {}

    /** The initial capacity that holds count entries without growing. */
    public static int capacityFor(int count) {
        return count < 3 ? count + 1 : (int) (count / 0.75f + 1);
    }
}
