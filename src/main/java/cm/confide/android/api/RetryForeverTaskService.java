/*
 * Works through the retry queue one task at a time as a started service. A task that succeeds, or
 * fails with 401, is removed. Any other failure waits an exponential back-off delay, then moves
 * the task behind the others and tries the new head. The running flag keeps a new start command
 * from sending a task that is already in flight or waiting.
 */
package cm.confide.android.api;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cm.confide.android.App;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;

import com.crashlytics.android.Crashlytics;

import com.google.api.client.util.BackOff;
import com.google.api.client.util.ExponentialBackOff;

import java.io.IOException;

public class RetryForeverTaskService extends Service {

    public RetryForeverTaskService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private RetryForeverTaskQueue queue;
    private boolean running;

    private static final int DEFAULT_INITIAL_INTERVAL_MILLIS = 1000;
    private ExponentialBackOff backoff;

    @Override
    public void onCreate() {
        super.onCreate();
        queue = App.getQueue();
        // With multiplier 1.5 the base interval runs 1000, 1500, 2250, 3375 ms and so on, reaching
        // the 30 s cap after nine steps; each delay is then randomized by half either way.
        ExponentialBackOff.Builder builder = new ExponentialBackOff.Builder();
        builder.setInitialIntervalMillis(DEFAULT_INITIAL_INTERVAL_MILLIS);
        builder.setMaxElapsedTimeMillis(86400000); // 24 hours
        builder.setMaxIntervalMillis(30000); // 30 seconds
        builder.setMultiplier(1.5);
        builder.setRandomizationFactor(0.5);
        backoff = builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh start command restarts the delays from the initial interval.
        backoff.reset();
        executeNext();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY;
    }

    private void executeNext() {
        if (running) {
            // already running
            return;
        }

        RetryForeverTask task = queue.peek();
        if (null == task) {
            // An empty queue ends the service; the queue's add starts it again.
            this.stopSelf();
        } else {
            running = true;
            task.execute(new ServerCallback<ApiResult>() {
                @Override
                public void onSuccess(ApiResult data) {
                    running = false;
                    queue.remove();
                    backoff.reset();
                    executeNext();
                }

                @Override
                public void onFailure(ApiCallError error) {
                    running = false;

                    if (Api.responseHasStatusCode(error, 401)) {
                        // unauthorized: drop this task
                        queue.remove();
                        backoff.reset();
                        executeNext();
                        return;
                    }

                    // A null error, as from a task that had no token to use, is not logged.
                    if (error != null && error.shouldLogException()) {
                        Crashlytics.logException(error);
                    }

                    long waitTime = 1000;
                    // A randomized interval around the current one (500 to 1500 ms at first), which
                    // then grows by the multiplier up to the cap; STOP once 24 hours have elapsed.
                    try {
                        waitTime = backoff.nextBackOffMillis();
                    } catch (IOException e) {
                        // If computing the delay throws, the default of one second is used.
                        Crashlytics.logException(e);
                    }

                    if (waitTime == BackOff.STOP) {
                        // elapsed time exceeded: reset and retry after a second
                        backoff.reset();
                        waitTime = 1000;
                    }

                    // Still busy while waiting: a start command meanwhile must not send the head
                    // task a second time.
                    running = true;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            running = false;
                            // With one task it stays at the head; with more, the others get a turn
                            // before it is retried.
                            queue.moveFrontTaskToBack();
                            executeNext();
                        }
                    }, waitTime);
                }
            });
        }
    }
}
