package app.core;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Suggests a fix for a mistyped email domain ("ann@gmial.com" → "ann@gmail.com"): a domain that
 * is a small edit away from a common mail domain, or whose ending is a small edit away from a
 * common top-level domain. No suggestion for a known domain or one that is far from all of them.
 */
public final class EmailSuggester {
    private static final EmailSuggester INSTANCE = new EmailSuggester();

    private static final List<String> DOMAINS = Arrays.asList(
            "gmail.com", "googlemail.com", "yahoo.com", "yahoo.co.uk", "ymail.com", "hotmail.com",
            "hotmail.co.uk", "outlook.com", "live.com", "msn.com", "aol.com", "icloud.com", "me.com",
            "mac.com", "comcast.net", "verizon.net", "att.net", "sbcglobal.net", "gmx.com", "gmx.de",
            "web.de", "mail.com", "protonmail.com", "yandex.com", "qq.com");
    private static final List<String> TOP_LEVEL_DOMAINS = Arrays.asList(
            "com", "net", "org", "edu", "gov", "info", "biz", "io", "co", "co.uk", "uk", "de", "fr",
            "it", "es", "nl", "ca", "au", "jp", "us");

    private EmailSuggester() {
    }

    public static EmailSuggester getInstance() {
        return INSTANCE;
    }

    /** The corrected address, or null when there is nothing to suggest. */
    public String suggest(String email) {
        int at = email.lastIndexOf('@');
        if (at <= 0 || at == email.length() - 1) return null;
        String domain = email.substring(at + 1).toLowerCase(Locale.ROOT);
        String better = closest(domain, DOMAINS, 2);
        if (better == null) {
            int dot = domain.indexOf('.');
            if (dot <= 0) return null;
            String ending = domain.substring(dot + 1);
            String betterEnding = closest(ending, TOP_LEVEL_DOMAINS, 1);
            if (betterEnding != null) better = domain.substring(0, dot + 1) + betterEnding;
        }
        if (better == null || better.equals(domain)) return null;
        return email.substring(0, at + 1) + better;
    }

    /** The candidate nearest to the text within the distance; null when the text is one of them. */
    private static String closest(String text, List<String> candidates, int maxDistance) {
        if (candidates.contains(text)) return null;
        String best = null;
        int bestDistance = maxDistance + 1;
        for (String candidate : candidates) {
            int distance = distance(text, candidate);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Edits (insert, delete, replace, swap of neighbours) that turn one text into the other. */
    private static int distance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) d[i][0] = i;
        for (int j = 0; j <= b.length(); j++) d[0][j] = j;
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[a.length()][b.length()];
    }
}
