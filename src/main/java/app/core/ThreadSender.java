/*
 * A single shared holder of the signed-in user's threads, encrypted attachment bytes and
 * per-thread synced state, all reset by check() whenever the app instance or user changes. A
 * refresh fetches the threads, drops messages already read here, and fetches missing attachments
 * one at a time. Only after that does it replace the list and post ThreadsUpdated. A send runs as
 * a chain of callbacks: wait for the params, expand group members into participants, fetch each
 * recipient's installations, encrypt with one payload, upload any attachment, then post. On
 * success the thread is saved and synced before the events and the callback; every failure posts
 * LastSentUpdated(null) first.
 */
package app.core;

import android.app.Activity;

import app.OrganizationManager;

import cm.confide.android.App;
import cm.confide.android.db.DatabaseKey;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.AttachmentResponse;
import cm.confide.android.model.Group;
import cm.confide.android.model.Installation;
import cm.confide.android.model.Organization;
import cm.confide.android.model.SendMessageRequest;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.ThreadParticipant;
import cm.confide.android.model.ThreadResponse;
import cm.confide.android.model.User;
import cm.confide.android.util.Crypto;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import core.LocalFiles;
import o.Database;
import o.InstallationQuery;
import okhttp3.ResponseBody;

/**
 * The signed-in user's threads and messages: fetched from the server (refresh), found or made for
 * recipients, sent encrypted (util/Crypto, model/SendMessageRequest) and marked read. Changes are
 * told on the bus (Events.ThreadsUpdated, InstallationsUpdated, LastSentUpdated).
 */
public final class ThreadSender {
    /**
     * The same object that getInstance returns; its state lasts for the process and is cleared
     * only by check().
     */
    public static final ThreadSender INSTANCE = new ThreadSender();

    /** What a message is sent with besides its text: the attachment, if any (a model.Attachment). */
    public static final class SendParams {
        /**
         * Typed as Object: encryptAndPost treats it as an attachment only when it is a model
         * Attachment; null or anything else sends the text alone.
         */
        public Object attachment;
    }

    /** The end of a refresh. */
    public interface Completion {
        /**
         * Also the callback type passed to OrganizationManager's refresh; addGroupMembers ignores
         * the success flag it reports.
         */
        void completion(boolean success, ApiCallError error);
    }

    /** Send params kept while a compose screen is recreated, by its task id. */
    public final Map<Integer, ListenableFuture<SendParams>> pendingParams = new HashMap<>();
    /** The ids of messages read on this device (DatabaseKey.EXPIRED_MESSAGE_IDS). */
    public Set<Long> expiredMessageIds = new HashSet<>();
    /** Attachments' encrypted bytes, by attachment id, fetched with the threads. */
    public final Map<String, byte[]> attachments = new HashMap<>();
    /**
     * Keyed by thread id, filled by synced() after each refresh and successful send, and read
     * through threadSendState.
     */
    private final Map<String, ThreadState> sendStates = new HashMap<>();
    /**
     * Newest local threads come first, because saveThread inserts at index 0; a finished refresh
     * replaces the whole list with the fetched order.
     */
    private final List<Thread> threads = new ArrayList<>();
    /**
     * The app instance and user id the cached state belongs to; check() compares against these two
     * values.
     */
    private App app;
    private Long userId;

    private ThreadSender() {
    }

    public static ThreadSender getInstance() {
        return INSTANCE;
    }

    /** Starts afresh for another app instance or user: their threads, read ids and attachments. */
    private void check() {
        User user = App.instance == null ? null : App.instance.currentUser;
        Long id = user == null ? null : user.userId;
        // When both the instance and the user id match, nothing is cleared, so calling check() at
        // the start of every public method costs little.
        if (app == App.instance && Objects.equals(userId, id)) return;
        app = App.instance;
        userId = id;
        threads.clear();
        attachments.clear();
        sendStates.clear();
        pendingParams.clear();
        // With no app instance the read ids start empty; otherwise a copy of the stored set is
        // taken, and markRead writes the set back after each change.
        expiredMessageIds = app == null ? new HashSet<Long>()
                : new HashSet<>(App.getDatabase().<Set<Long>>get(DatabaseKey.EXPIRED_MESSAGE_IDS, new HashSet<Long>()));
    }

    /** The threads as last fetched, with those the user started here. */
    public List<Thread> getThreads() {
        check();
        // A copy of the list, so callers can't reorder or remove cached threads; the Thread
        // objects inside are shared.
        return new ArrayList<>(threads);
    }

    public Thread findThread(String threadId) {
        check();
        if (threadId == null) return null;
        for (Thread thread : threads) {
            // Matched by id only, so a thread not yet given an id by the server is never found
            // this way.
            if (threadId.equals(thread.getId())) return thread;
        }
        return null;
    }

    /** The thread of exactly these participants and groups; null when there is none yet. */
    public Thread findThread(Collection<ThreadParticipant> participants, Collection<Group> groups) {
        check();
        // Users are compared as sets of ids, so order and duplicates don't matter; groups are
        // compared as sets by Group.equals. For example, users {1,2} with no groups match a thread
        // of 2 and 1 with no groups, but not one that also has a group.
        Set<Long> ids = new HashSet<>();
        for (ThreadParticipant participant : participants) ids.add(participant.userId);
        for (Thread thread : threads) {
            Set<Long> threadIds = new HashSet<>();
            for (ThreadParticipant participant : thread.getParticipants()) threadIds.add(participant.userId);
            if (threadIds.equals(ids) && new HashSet<>(thread.getGroups()).equals(new HashSet<>(groups))) return thread;
        }
        return null;
    }

    /** The thread of exactly these recipients, given as one set of participants and groups. */
    public Thread findThread(Collection<?> recipients) {
        // A Thread built from the recipients supplies the participants and groups, and the
        // two-part lookup is reused.
        Thread wanted = new Thread(recipients);
        return findThread(wanted.getParticipants(), wanted.getGroups());
    }

    public Thread findOrCreate(Collection<ThreadParticipant> participants, Collection<Group> groups) {
        Thread thread = findThread(participants, groups);
        // A new thread is not added to the list here and has no id until the first successful send
        // (see post).
        return thread != null ? thread : new Thread(participants, groups);
    }

    public ListenableFuture<SendParams> newParams() {
        // Already complete, so a listener added to it runs at once on the calling thread.
        return Futures.immediateFuture(new SendParams());
    }

    /** The params, once ready, with the attachment in them. */
    public ListenableFuture<SendParams> withAttachment(final ListenableFuture<SendParams> params, final Object attachment) {
        // The attachment is set on the same SendParams object once params completes; if params
        // fails or is cancelled, get() throws and the result fails with that exception.
        final SettableFuture<SendParams> result = SettableFuture.create();
        params.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    SendParams sendParams = params.get();
                    sendParams.attachment = attachment;
                    result.set(sendParams);
                } catch (Exception e) {
                    result.setException(e);
                }
            }
        }, MoreExecutors.directExecutor());
        return result;
    }

    /** The conversation state kept for the thread; null when there is none. */
    public ThreadState threadSendState(Thread thread) {
        // Threads without an id have no state, because synced() skips them.
        return thread == null || thread.getId() == null ? null : sendStates.get(thread.getId());
    }

    /**
     * Returns the same state as threadSendState: the participants last confirmed by the server.
     */
    public ThreadState getSafetyChangeInfo(Thread thread) {
        return threadSendState(thread);
    }

    public void deleteThread(Thread thread) {
        check();
        if (thread == null) return;
        // Removed only from the local list, by Thread.equals, and no server call is made; a later
        // refresh replaces the list with what the server returns.
        threads.remove(thread);
        Events.bus.post(new Events.ThreadsUpdated());
    }

    /** Fetches the threads and the attachments of their unread messages, then tells the screens. */
    public void refresh(final Completion completion) {
        check();
        // Captured so that a response arriving after check() has switched users is ignored rather
        // than mixed into the other user's threads.
        final Long forUser = userId;
        App.getApi().getThreads(new ServerCallback<ThreadResponse>() {
            @Override
            public void onSuccess(ThreadResponse response) {
                if (!Objects.equals(forUser, userId)) return;
                final List<Thread> fetched = response.getThreads();
                final List<String> missing = new ArrayList<>();
                for (Thread thread : fetched) {
                    // Unread messages whose ids were marked read on this device are removed from
                    // the fetched thread, so they don't reappear.
                    for (Iterator<ThreadMessage> it = thread.getUnreadMessages().iterator(); it.hasNext(); ) {
                        ThreadMessage message = it.next();
                        if (expiredMessageIds.contains(message.getMessageId())) {
                            it.remove();
                            continue;
                        }
                        // Only paths LocalFiles reports as non-local and not already cached are
                        // queued. For example, a video with id a1 gets path a1.mp4, and a1 is
                        // fetched unless attachments holds it.
                        message.attachmentPath = attachmentPath(message);
                        if (message.attachmentPath != null && !LocalFiles.isLocal(message.attachmentPath)
                                && !attachments.containsKey(message.getAttachmentId())) {
                            missing.add(message.getAttachmentId());
                        }
                    }
                    // Messages of the old thread that are not in its unread list are copied onto
                    // the fetched thread, so they survive the list replacement. This lookup runs
                    // before the list is cleared, so it still sees the old threads.
                    Thread known = findThread(thread.getId());
                    if (known != null) {
                        for (ThreadMessage sent : known.getMessages()) {
                            if (!known.getUnreadMessages().contains(sent)) thread.addSentMessage(sent);
                        }
                    }
                }
                // The list is replaced and the event posted only after every queued fetch has
                // ended, whether it succeeded or not.
                fetchAttachments(missing, new Runnable() {
                    @Override
                    public void run() {
                        threads.clear();
                        threads.addAll(fetched);
                        // Each fetched thread's participants become its server-confirmed state.
                        for (Thread thread : fetched) synced(thread);
                        Events.bus.post(new Events.ThreadsUpdated());
                        if (completion != null) completion.completion(true, null);
                    }
                });
            }

            @Override
            public void onFailure(ApiCallError error) {
                // The cached threads are left untouched when the fetch fails.
                if (completion != null) completion.completion(false, error);
            }
        });
    }

    /**
     * Takes one id from the front of the list and recurses from its callback, so requests run one
     * after another and the passed list ends up empty. A failure only skips that id. done runs
     * once, when no ids are left.
     */
    private void fetchAttachments(final List<String> ids, final Runnable done) {
        if (ids.isEmpty()) {
            done.run();
            return;
        }
        final String id = ids.remove(0);
        App.getApi().getAttachment(id, new ServerCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // The whole body is read into memory; if reading fails, the id stays missing
                    // and loadAttachment returns null for it.
                    attachments.put(id, body.bytes());
                } catch (IOException e) {
                    // not kept: the message shows it can't be decrypted
                }
                fetchAttachments(ids, done);
            }

            @Override
            public void onFailure(ApiCallError error) {
                fetchAttachments(ids, done);
            }
        });
    }

    public boolean canOpen(ThreadMessage message) {
        // Needs the message to be attached to a thread and reported available by the message
        // itself.
        return message != null && message.getThread() != null && message.isAvailable();
    }

    /** The encrypted bytes of a received attachment, by its path (its id and the extension of its kind). */
    public byte[] loadAttachment(String path) {
        // The cache key is the path up to its first dot: a1.mp4 looks up a1, and a path without a
        // dot is used whole. The result is null when the bytes were never fetched or were
        // discarded.
        return path == null ? null : attachments.get(path.indexOf('.') < 0 ? path : path.substring(0, path.indexOf('.')));
    }

    /**
     * Where a received attachment is found: a sticker (sent by its name) is this device's own
     * picture of it; others are their id with the extension of their kind.
     */
    private static String attachmentPath(ThreadMessage message) {
        // Any type not listed below, including null, gets the .jpg extension.
        String id = message.getAttachmentId();
        String type = message.getAttachmentType();
        if (id == null) return null;
        if ("sticker".equals(type)) return LocalFiles.forSticker(App.getInstance(), id);
        if ("video".equals(type)) return id + ".mp4";
        if ("audio".equals(type)) return id + ".m4a";
        return id + ".jpg";
    }

    /** Keeps the thread's state as the server last confirmed it: its participants, synced now. */
    private void synced(Thread thread) {
        if (thread.getId() == null) return;
        // A new state replaces any earlier one for the id. participantCount is the size after
        // addAll, so three participants give 3.
        ThreadState state = new ThreadState();
        state.enabled = true;
        state.participants.addAll(thread.getParticipants());
        state.participantCount = state.participants.size();
        state.lastSyncedAt = new Date();
        sendStates.put(thread.getId(), state);
    }

    /** Fetches the message again (a newer key may have been added to it). */
    public void retryDecrypt(ThreadMessage message) {
        // The message argument is not used: all threads are refetched with no completion, and the
        // result arrives only as a ThreadsUpdated event.
        refresh(null);
    }

    /** Drops read messages from the thread. */
    public void refreshThread(Thread thread) {
        // Drops only ids already in expiredMessageIds, so markRead adds the id before calling
        // this.
        for (Iterator<ThreadMessage> it = thread.getUnreadMessages().iterator(); it.hasNext(); ) {
            if (expiredMessageIds.contains(it.next().getMessageId())) it.remove();
        }
    }

    /** Keeps the thread in the list, in place of the one with its id. */
    public void saveThread(Thread thread) {
        check();
        Thread known = findThread(thread.getId());
        // Nothing to do if this exact object is already listed. A thread with the same id replaces
        // the old one in its position; a thread that is not found, including one without an id, is
        // added at the top.
        if (known == thread) return;
        if (known != null) threads.set(threads.indexOf(known), thread);
        else threads.add(0, thread);
    }

    /** Forgets a read message's content. */
    public void discardMessage(ThreadMessage message) {
        // The cached encrypted bytes are removed, so later loadAttachment calls for this message
        // return null.
        if (message.getAttachmentId() != null) attachments.remove(message.getAttachmentId());
        if (message.getThread() != null) message.getThread().getUnreadMessages().remove(message);
    }

    /** The message was read: kept as read here, dropped from its thread, and the server told. */
    public void markRead(ThreadMessage message) {
        check();
        // The id is stored before the server is told, so the message stays hidden here even if
        // readMessage fails or the app restarts. A copy of the set is written.
        expiredMessageIds.add(message.getMessageId());
        App.getDatabase().put(DatabaseKey.EXPIRED_MESSAGE_IDS, new HashSet<>(expiredMessageIds));
        if (message.getThread() != null) {
            // refreshThread drops the message from its thread's unread list, and saveThread then
            // makes that thread object the one held in the list.
            refreshThread(message.getThread());
            saveThread(message.getThread());
        }
        discardMessage(message);
        Events.bus.post(new Events.ThreadsUpdated());
        // No callback is passed, so the outcome of the server call isn't seen here.
        App.getApi().readMessage(message.getMessageId());
    }

    public void markThreadRead(Thread thread) {
        // Iterates over a copy, because each markRead removes the message from the list being
        // walked.
        for (ThreadMessage message : new ArrayList<>(thread.getUnreadMessages())) markRead(message);
    }

    public void sendMessage(Thread thread, ThreadMessage message, ServerCallback<ThreadMessage> callback) {
        // No activity and no params, so the message goes out without an attachment.
        send(null, thread, message, null, callback);
    }

    public void sendMessage(Activity activity, Thread thread, ThreadMessage message,
                            ListenableFuture<SendParams> params, ServerCallback<ThreadMessage> callback) {
        send(activity, thread, message, params, callback);
    }

    /**
     * Sends the message to the thread once its params are ready: fetches the recipients'
     * installations, encrypts the text (and the attachment) for them and posts it.
     */
    public void send(Activity activity, final Thread thread, final ThreadMessage message,
                     ListenableFuture<SendParams> params, final ServerCallback<ThreadMessage> callback) {
        check();
        // With no params, an already completed empty set is used, so the listener runs right away.
        final ListenableFuture<SendParams> ready = params != null ? params : newParams();
        ready.addListener(new Runnable() {
            @Override
            public void run() {
                SendParams sendParams;
                // A failed params future ends the send before any network call, through fail().
                try {
                    sendParams = ready.get();
                } catch (Exception e) {
                    fail(callback, new ApiCallError(e));
                    return;
                }
                final SendParams sp = sendParams;
                // The order matters. Group members are added first so that recipientIds includes
                // them, and their installations are stored before encryptForThread runs.
                addGroupMembers(thread, new Runnable() {
                    @Override
                    public void run() {
                        // Given a new list, because fetchInstallations empties whatever list it
                        // receives.
                        fetchInstallations(thread, new ArrayList<>(recipientIds(thread)), new Runnable() {
                            @Override
                            public void run() {
                                encryptAndPost(thread, message, sp, callback);
                            }
                        });
                    }
                });
            }
        }, MoreExecutors.directExecutor());
    }

    private List<Long> recipientIds(Thread thread) {
        // Leaves out the signed-in user and participants without an id; a user listed twice would
        // be fetched twice.
        List<Long> ids = new ArrayList<>();
        for (ThreadParticipant participant : thread.getParticipants()) {
            if (participant.userId != null && !participant.userId.equals(userId)) ids.add(participant.userId);
        }
        return ids;
    }

    /**
     * A group's members get its messages: they join the thread's participants, as the server's
     * organizations list them (fetched afresh), with those the thread's group already carries.
     */
    private void addGroupMembers(final Thread thread, final Runnable done) {
        // Without groups, the organizations are not refreshed.
        if (thread.getGroups().isEmpty()) {
            done.run();
            return;
        }
        OrganizationManager.getInstance().refresh(new Completion() {
            @Override
            public void completion(boolean success, ApiCallError error) {
                // Runs whether the refresh succeeded or not, using the organizations
                // OrganizationManager holds at that point. Matching groups add their member ids
                // without duplicates, and this changes the thread's groups and participants in
                // place.
                for (Group group : thread.getGroups()) {
                    for (Organization organization : OrganizationManager.getInstance().getOrganizations()) {
                        for (Group known : organization.getGroups()) {
                            if (!known.equals(group)) continue;
                            for (Long id : known.getMemberIds()) {
                                if (!group.getMemberIds().contains(id)) group.getMemberIds().add(id);
                            }
                        }
                    }
                    for (Long id : group.getMemberIds()) {
                        ThreadParticipant member = new ThreadParticipant();
                        member.userId = id;
                        // Relies on ThreadParticipant.equals to avoid adding a member who is
                        // already a participant.
                        if (!thread.getParticipants().contains(member)) thread.getParticipants().add(member);
                    }
                }
                done.run();
            }
        });
    }

    /** Stores each user's installations as the server lists them now. */
    private void fetchInstallations(final Thread thread, final List<Long> ids, final Runnable done) {
        // Works like fetchAttachments: one user at a time from the front of the list, with done
        // called once the list is empty.
        if (ids.isEmpty()) {
            done.run();
            return;
        }
        final Long id = ids.remove(0);
        App.getApi().getInstallations(id, new ServerCallback<List<Installation>>() {
            @Override
            public void onSuccess(List<Installation> installations) {
                // Stored before the event is posted, so listeners read the new installations.
                new InstallationQuery(Database.getInstance(), id).store(installations);
                Events.bus.post(new Events.InstallationsUpdated(id));
                fetchInstallations(thread, ids, done);
            }

            @Override
            public void onFailure(ApiCallError error) {
                // the stored ones, if any, are used
                fetchInstallations(thread, ids, done);
            }
        });
    }

    private void encryptAndPost(final Thread thread, final ThreadMessage message, SendParams params,
                                final ServerCallback<ThreadMessage> callback) {
        // One payload encrypts the text and the attachment bytes, and supplies the key bundle sent
        // with the request, so all three share its keys. null means there is no key pair, and
        // nothing is sent.
        final Crypto.EncryptedPayload payload = Crypto.encryptForThread(thread);
        if (payload == null) {
            fail(callback, new ApiCallError(new IllegalStateException("No key pair to send with")));
            return;
        }
        final String text;
        // Null or empty text is sent as null rather than encrypted.
        if (message.getText() == null || message.getText().isEmpty()) {
            text = null;
        } else {
            byte[] encrypted = payload.encrypt(message.getText().getBytes(StandardCharsets.UTF_8));
            // The codec turns the ciphertext into a string for the request.
            text = Crypto.getMessageCodec().encode(encrypted, encrypted.length);
        }
        // Anything that is not an Attachment, including null, sends the text alone with no
        // attachment id or type.
        if (!(params.attachment instanceof Attachment)) {
            post(thread, message, new SendMessageRequest(thread, payload.toBundle(), text, null, null), callback);
            return;
        }
        final Attachment attachment = (Attachment) params.attachment;
        if (attachment.getBytesForUpload() == null) {
            // a sticker: nothing to upload, it travels by its name
            post(thread, message, new SendMessageRequest(thread, payload.toBundle(), text,
                    String.valueOf(attachment.getData()), attachment.getType()), callback);
            return;
        }
        // The bytes are encrypted with the same payload before upload; the id the server returns
        // goes into the message request.
        App.getApi().uploadAttachment(payload.encrypt(attachment.getBytesForUpload()), new ServerCallback<AttachmentResponse>() {
            @Override
            public void onSuccess(AttachmentResponse response) {
                post(thread, message, new SendMessageRequest(thread, payload.toBundle(), text,
                        response.attachmentId, attachment.getType()), callback);
            }

            @Override
            public void onFailure(ApiCallError error) {
                fail(callback, error);
            }
        });
    }

    private void post(final Thread thread, final ThreadMessage message, SendMessageRequest request,
                      final ServerCallback<ThreadMessage> callback) {
        App.getApi().sendMessage(request, new ServerCallback<ThreadMessage>() {
            @Override
            public void onSuccess(ThreadMessage sent) {
                // A first send to a new thread takes its id from the server's reply, so saveThread
                // and synced can then keep the thread by id.
                if (thread.getId() == null) thread.setId(sent.getThreadId());
                // The reply's text is replaced with the plaintext typed here.
                sent.setText(message.getText());
                thread.addSentMessage(sent);
                saveThread(thread);
                synced(thread);
                Events.bus.post(new Events.LastSentUpdated(sent));
                Events.bus.post(new Events.ThreadsUpdated());
                if (callback != null) callback.onSuccess(sent);
            }

            @Override
            public void onFailure(ApiCallError error) {
                fail(callback, error);
            }
        });
    }

    private void fail(ServerCallback<ThreadMessage> callback, ApiCallError error) {
        // LastSentUpdated(null) tells listeners the send failed, and it is posted before the
        // caller's callback runs.
        Events.bus.post(new Events.LastSentUpdated(null));
        if (callback != null) callback.onFailure(error);
    }
}
