package app.core;

/** Emoji text helpers. */
public final class Emojis {
    private Emojis() {
    }

    /** Brings text to one Unicode form (NFC) before emoji are counted. */
    public static final class Normalizer {
        public static final Normalizer instance = new Normalizer();

        public String normalize(String text) {
            return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC);
        }
    }
}
