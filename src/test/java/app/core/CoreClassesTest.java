/*
 * Tests of three app.core helpers: BinderStub's routing of Binder transactions, ThreadState's rule
 * for when a thread needs a sync, and SecureBytes' random bytes with a generator per thread. Echo
 * records each code that reaches the stub, so the test can see which transactions Binder answered
 * itself.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import cm.confide.android.model.ThreadParticipant;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app/core classes that have a rule of their own. */
@RunWith(RobolectricTestRunner.class)
public class CoreClassesTest {
    static final class Echo extends BinderStub {
        final List<Integer> handled = new ArrayList<>();

        Echo() {
            super("test.Echo");
        }

        @Override
        public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
            handled.add(code);
            return true;
        }
    }

    /**
     * Sends one transaction, writing the interface token first when one is given; the data parcel
     * is recycled after the call and the reply is not read.
     */
    private static boolean call(Echo echo, int code, String token) throws Exception {
        Parcel data = Parcel.obtain();
        if (token != null) data.writeInterfaceToken(token);
        try {
            return echo.transact(code, data, Parcel.obtain(), 0);
        } finally {
            data.recycle();
        }
    }

    @Test
    public void binderStubHandsCallsToTheStubAndSystemTransactionsToBinder() throws Exception {
        Echo echo = new Echo();
        assertTrue(call(echo, IBinder.FIRST_CALL_TRANSACTION, "test.Echo"));
        // the system's own transactions are answered by Binder; others of that range reach the stub
        Parcel reply = Parcel.obtain();
        // The reply to INTERFACE_TRANSACTION holds the descriptor passed to BinderStub's
        // constructor, and its code never appears in handled.
        assertTrue(echo.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        reply.setDataPosition(0);
        assertEquals("test.Echo", reply.readString());
        // A code past LAST_CALL_TRANSACTION, sent with no token, still reaches handleTransaction.
        assertTrue(call(echo, IBinder.LAST_CALL_TRANSACTION + 1, null));
        assertEquals(List.of(IBinder.FIRST_CALL_TRANSACTION, IBinder.LAST_CALL_TRANSACTION + 1), echo.handled);
        assertEquals(echo, echo.queryLocalInterface("test.Echo"));
    }

    @Test
    public void threadStateNeedsSyncOnlyWhenActiveAndNotInStep() {
        // As the steps show, an enabled, unmuted thread needs a sync when never synced, or when
        // participantCount is 1 and no participant is held; muting turns it off.
        ThreadState state = new ThreadState();
        state.enabled = true;
        assertTrue(state.needsSync());  // never synced
        state.muted = true;
        assertFalse(state.needsSync());
        state.muted = false;
        state.lastSyncedAt = new Date();
        assertFalse(state.needsSync()); // synced, participants as counted
        state.participantCount = 1;
        assertTrue(state.needsSync());  // a participant is missing
        state.participants.add(new ThreadParticipant());
        assertFalse(state.needsSync());
    }

    @Test
    public void secureBytesAreFreshAndEachThreadHasItsOwnGenerator() throws Exception {
        assertEquals(16, SecureBytes.randomBytes(16).length);
        assertFalse(java.util.Arrays.equals(SecureBytes.randomBytes(16), SecureBytes.randomBytes(16)));
        AtomicReference<SecureRandom> other = new AtomicReference<>();
        // SecureBytes.random is read on a second thread; a different instance there shows each
        // thread gets its own generator.
        java.lang.Thread thread = new java.lang.Thread(() -> other.set(SecureBytes.random.get()));
        thread.start();
        thread.join();
        assertNotSame(SecureBytes.random.get(), other.get());
    }
}
