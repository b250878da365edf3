package o;

import com.google.common.io.BaseEncoding;

import common.Encoder;

/** Text forms of keys and of encrypted messages: standard base64 for both. */
public final class ByteEncoding {
    private ByteEncoding() {
    }

    public static Standard forKeys() {
        return new Standard(BaseEncoding.base64());
    }

    public static Standard forMessages() {
        return new Standard(BaseEncoding.base64());
    }

    public static final class Standard implements Encoder {
        private final BaseEncoding encoding;

        Standard(BaseEncoding encoding) {
            this.encoding = encoding;
        }

        /** The first length bytes of data. */
        @Override
        public String encode(byte[] data, int length) {
            return encoding.encode(data, 0, length);
        }

        /** Throws IllegalArgumentException when the text is no valid encoding. */
        public byte[] decode(CharSequence text) {
            return encoding.decode(text);
        }
    }
}
