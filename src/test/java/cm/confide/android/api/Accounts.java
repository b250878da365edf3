package cm.confide.android.api;

import cm.confide.android.model.User;

import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The api test helpers for tests of other packages: the stand-in server, signing in, waiting. */
public final class Accounts {
    private Accounts() {
    }

    public static ApiServer server() throws Exception {
        return Net.server();
    }

    /** Signs the user in (registering this device's key) and answers the user. */
    public static User login(ApiServer server, ApiServer.ServerUser user) throws Exception {
        return ThreadSenderTest.login(server, user);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        Net.await(done);
    }

    /** The answer of one call. */
    public static <T> T call(java.util.function.Consumer<ServerCallback<T>> call) throws Exception {
        Net.Answer<T> answer = new Net.Answer<>();
        call.accept(answer);
        answer.await();
        if (answer.error != null) throw new AssertionError("call failed: " + answer.error.getMessage());
        return answer.data;
    }
}
