package cm.confide.android.api;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import com.google.gson.GsonBuilder;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

/**
 * This persistent queue manages retrying client-side posts. When the queue is created, any persisted
 * RetryForeverTasks will be processed, in the order they were previously put on the queue. RetryForeverTasks will be
 * retried in a loop.
 */
public class RetryForeverTaskQueue extends TaskQueue<RetryForeverTask> {

    private  FileObjectQueue<RetryForeverTask> swapQueue;

    private static final String FILENAME = "retry_forever_task_queue";
    private static final String SWAP_FILENAME = "retry_forever_task_queue_swap";
    private final Context context;

    /**
     * Tasks left in the swap file are moved back first, so a logout that stopped between its two
     * loops loses no tasks; they go after the tasks already in the main queue.
     */
    private RetryForeverTaskQueue(ObjectQueue<RetryForeverTask> queue, Context context,
                                  FileObjectQueue<RetryForeverTask> swap) {
        super(queue);
        this.context = context;
        this.swapQueue = swap;

        while (swapQueue.size() > 0) {
            queue.add(swapQueue.peek());
            swapQueue.remove();
        }

        // Restarts processing of persisted tasks as soon as the queue exists.
        if (size() > 0) {
            startService();
        }
    }

    private void startService() {
        context.startService(new Intent(context, RetryForeverTaskService.class));
    }


    @Override
    public void add(RetryForeverTask object) {
        // Starts the service on every add; the service's running flag keeps a second start from
        // running two tasks at once.
        super.add(object);
        startService();
    }

    @Override
    public void remove() {
        super.remove();
    }

    /**
     * Lets a failing head task go behind the others so it does not block them. With one task or
     * none, order cannot change.
     */
    void moveFrontTaskToBack() {
        if (size() > 1) {
            // Adding before removing means the task is always in the queue at least once.
            super.add(super.peek());
            super.remove();
        }
    }

    private static FileObjectQueue<RetryForeverTask> loadFileIntoQueue(Context context,
                                                                  String filename) throws IOException {
        RetryForeverGsonConverter<RetryForeverTask> converter =
                new RetryForeverGsonConverter<>(new GsonBuilder().create(), RetryForeverTask.class);
        File file = new File(context.getFilesDir(), filename);
        return new FileObjectQueue<>(file, converter);
    }

    public static RetryForeverTaskQueue create(Context context) {
        FileObjectQueue<RetryForeverTask> mainQueue, swapQueue;
        // Both queues live in the app's files directory; a failure to open either becomes an
        // unchecked exception.
        try {
            mainQueue = loadFileIntoQueue(context, FILENAME);
            swapQueue = loadFileIntoQueue(context, SWAP_FILENAME);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create file queue", e);
        }
        return new RetryForeverTaskQueue(mainQueue, context, swapQueue);
    }

    /**
     * On a logout, all pending posts are passed through a queue (the "swap queue") and back into the main queue, and
     * each one without an access token remembers the given one.
     */
    public void logout(String accessToken) {
        // Tasks that already have a token keep it, so each task keeps the token of the session it
        // was queued in.
        while (size() > 0) {
            RetryForeverTask next = super.peek();
            if (null == next.accessToken) {
                next.accessToken = accessToken;
            }
            swapQueue.add(next);
            super.remove();
        }

        // The second pass restores the original order in the main queue and leaves the swap queue
        // empty.
        while (swapQueue.size() > 0) {
            super.add(swapQueue.peek());
            swapQueue.remove();
        }
    }
}
