package cm.confide.android.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for an answer from the stand-in server, running the main looper where Retrofit delivers it. */
public final class Net {
    private static server.ApiServer server;

    /**
     * The stand-in server, emptied. One runs for all tests: api/OAuth builds its client once, on the
     * base URL of its first use.
     */
    public static server.ApiServer server() throws java.io.IOException {
        if (server == null) server = new server.ApiServer().start();
        server.reset();
        // Test classes of another sandbox (class loader) run a server of their own: point the app at this one.
        System.setProperty("api.base.url", server.baseUrl());
        return server;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer from the server", done.getAsBoolean());
    }

    /** Records the one answer of a call. */
    static class Answer<T> implements ServerCallback<T> {
        T data;
        cm.confide.android.model.ApiCallError error;
        boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(cm.confide.android.model.ApiCallError error) {
            this.error = error;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            Net.await(() -> done);
            return this;
        }
    }
}
