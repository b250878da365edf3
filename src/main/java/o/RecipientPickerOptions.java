package o;

/** How a recipient picker picks. */
public final class RecipientPickerOptions {
    private RecipientPickerOptions() {}

    public enum Mode { SINGLE, MULTIPLE }
}
