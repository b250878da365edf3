package shared;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.core.ThreadSender;

import cm.confide.android.App;
import cm.confide.android.model.ApiCallError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Handles the pushes that GcmBroadcastReceiver hands on: a push tells of a new message, so the
 * signed-in user's threads are fetched through the thread store, which tells the screens on the bus
 * (Events.ThreadsUpdated). The receiver's wake lock is released once the fetch has ended.
 */
public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        try {
            if (App.getApi() == null) return;
            final CountDownLatch fetched = new CountDownLatch(1);
            // the thread store lives on the main thread, as the screens use it
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ThreadSender.INSTANCE.refresh(new ThreadSender.Completion() {
                        @Override
                        public void completion(boolean success, ApiCallError error) {
                            fetched.countDown();
                        }
                    });
                }
            });
            fetched.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
