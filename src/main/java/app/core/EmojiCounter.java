package app.core;

/**
 * Counts the emoji of a line that holds only emoji (and spaces); 0 when it holds anything else.
 * A sequence joined by zero-width joiners, a flag (two regional indicators) and an emoji with its
 * skin-tone or variation modifiers count as one.
 */
public final class EmojiCounter {
    private EmojiCounter() {
    }

    public static int count(String text) {
        int count = 0;
        boolean joined = false;
        boolean halfFlag = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isWhitespace(cp)) {
                continue;
            }
            if (cp == 0x200D) {
                joined = true;
                continue;
            }
            if (cp == 0xFE0E || cp == 0xFE0F || cp == 0x20E3 || (cp >= 0x1F3FB && cp <= 0x1F3FF)) {
                continue;
            }
            if (cp >= 0x1F1E6 && cp <= 0x1F1FF) {
                if (halfFlag) {
                    halfFlag = false;
                    continue;
                }
                halfFlag = true;
                count++;
                continue;
            }
            if (!isEmoji(cp)) {
                return 0;
            }
            if (joined) {
                joined = false;
            } else {
                count++;
            }
        }
        return count;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x00A9 || cp == 0x00AE || cp == 0x3030 || cp == 0x303D
                || cp == 0x3297 || cp == 0x3299 || cp == 0x203C || cp == 0x2049;
    }
}
