/*
 * Produces random byte arrays from a SecureRandom kept per thread, so threads never share or
 * contend on one generator.
 */
package app.core;

import java.security.SecureRandom;

public final class SecureBytes {
    public static final ThreadLocal<SecureRandom> random = new ThreadLocal<SecureRandom>() {
        @Override
        public SecureRandom initialValue() {
            SecureRandom rand = new SecureRandom();
            rand.nextLong(); // one discarded draw before the generator is handed out
            return rand;
        }
    };
    /**
     * Returns a new array of the given length filled by the calling thread's generator; length 0
     * gives an empty array, and a negative length throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int length) {
        byte[] nonce = new byte[length];
        random.get().nextBytes(nonce);
        return nonce;
    }
}
