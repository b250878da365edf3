package cm.confide.android.model;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

/**
 * Holds a list of threads that starts empty, so getThreads works even when no threads were filled
 * in.
 */
public class ThreadResponse {
    private List<Thread> threads;

    public ThreadResponse() {
        this.threads = new ArrayList<>();
    }

    public List<Thread> getThreads() {
        for (Thread thread : this.threads) {
            // On each call, every unread message is linked to its thread and flagged as having
            // text when its encrypted text is not blank.
            for (ThreadMessage message : thread.getUnreadMessages()) {
                message.setThread(thread);
                message.setHasTextContent(!StringUtils.isBlank(message.getEncryptedTextContent()));
            }
        }
        return this.threads;
    }
}
