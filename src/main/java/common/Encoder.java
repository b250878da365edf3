package common;

/** Turns bytes into text (the first length bytes of data). */
public interface Encoder {
    String encode(byte[] data, int length);
}
