package common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset in which the signup form measures names. */
public final class TextEncoding {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private TextEncoding() {
    }
}
