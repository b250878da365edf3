package cm.confide.android.api;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.AppVersion;

import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.ApiResult;

import com.crashlytics.android.Crashlytics;

import o.jR;

/**
 * Runs queued tasks one at a time, in queue order, and stops itself when the queue is empty.
 */
public class RetryForeverTaskService extends Service {

    public RetryForeverTaskService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private RetryForeverTaskQueue queue;
    private boolean running;

    private static final int DEFAULT_INITIAL_INTERVAL_MILLIS = 1000;
    private jR backoff;

    @Override
    public void onCreate() {
        super.onCreate();
        queue = AppVersion.getQueue();
        jR.if_ builder = new jR.if_();
        builder.ˊ = DEFAULT_INITIAL_INTERVAL_MILLIS;
        // Each start command resets the backoff, so a newly added task is first retried at the
        // initial interval.
        builder.ᐝ = 86400000; // 24 hours
        builder.ˏ = 30000; // 30 seconds
        builder.ˎ = 1.5;
        builder.ˋ = 0.5;
        backoff = builder.ˊ();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        backoff.ˊ = backoff.ˋ;
        backoff.ʻ = backoff.ʽ.ˊ();
        executeNext();
        // Sticky, so the system restarts the service if it is killed while tasks remain.
        return Service.START_STICKY;
    }

    private void executeNext() {
        // Only one task runs at a time; repeated start commands or retries while a request is in
        // flight do nothing.
        if (running) {
            // already running
            return;
        }

        RetryForeverTask task = queue.peek();
        if (null == task) {
            this.stopSelf();
        } else {
            running = true;
            task.execute(new ServerCallback<ApiResult>() {
                @Override
                public void onSuccess(ApiResult data) {
                    running = false;
                    queue.remove();
                    backoff.ˊ = backoff.ˋ;
                    backoff.ʻ = backoff.ʽ.ˊ();
                    executeNext();
                }

                @Override
                public void onFailure(ApiCallError error) {
                    running = false;

                    // A 401 response drops the task for good instead of retrying it, then moves on
                    // with a fresh backoff.
                    if (Api.responseHasStatusCode(error, 401)) {
                        // unauthorized: drop this task
                        queue.remove();
                        backoff.ˊ = backoff.ˋ;
                        backoff.ʻ = backoff.ʽ.ˊ();
                        executeNext();
                        return;
                    }

                    if (error != null && error.shouldLogException()) {
                        Crashlytics.logException(error);
                    }

                    long waitTime = 1000;
                    if ((backoff.ʽ.ˊ() - backoff.ʻ) / 1000000L > backoff.ʼ) {
                        waitTime = -1;
                    } else {
                        // randomized interval around the current one, then grow the current interval
                        double randomizationFactor = backoff.ˎ;
                        double random = Math.random();
                        int currentInterval = backoff.ˊ;
                        double delta = randomizationFactor * currentInterval;
                        double minInterval = currentInterval - delta;
                        // The wait is drawn uniformly around the current interval. Example: with
                        // interval 1000 and factor 0.5 it falls between 500 and 1500; the +1.0
                        // makes the upper end reachable after truncation.
                        int randomizedInterval = (int) ((currentInterval + delta - minInterval + 1.0) * random + minInterval);
                        // The interval grows by the multiplier but is clamped to the cap, which
                        // also keeps the int multiplication from overflowing.
                        if (backoff.ˊ >= backoff.ᐝ / backoff.ˏ) {
                            backoff.ˊ = backoff.ᐝ;
                        } else {
                            backoff.ˊ = (int) (backoff.ˊ * backoff.ˏ);
                        }
                        waitTime = randomizedInterval;
                    }

                    // Once the elapsed-time limit is passed, the backoff restarts from the
                    // beginning and the next try comes after one second.
                    if (waitTime == -1) {
                        // elapsed time exceeded: reset and retry after a second
                        backoff.ˊ = backoff.ˋ;
                        backoff.ʻ = backoff.ʽ.ˊ();
                        waitTime = 1000;
                    }

                    // Handler() binds to the calling thread's Looper, so this callback must run on
                    // a thread that has one.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The failed task goes to the back before the next attempt, so other
                            // queued tasks get their turn.
                            queue.moveFrontTaskToBack();
                            executeNext();
                        }
                    }, waitTime);
                }
            });
        }
    }
}
