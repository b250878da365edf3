/*
 * Runs any chosen set of refreshes (current user, connections, organizations, threads) at once and
 * calls one completion when every chosen one has finished. Each enabled refresh gets a future that
 * its callback fills with a success flag and an optional error. Guava combines them with
 * allAsList, and the combined callback gathers the non-null errors. Callers set the public flags
 * before calling fetch. With no flag set the list is empty, so completion runs at once with no
 * errors.
 */
package cm.confide.android.api;

import android.util.Pair;

import cm.confide.android.App;
import app.CallbackGuard;
import app.CurrentUserCallback;
import app.MultiConnectionsCallback;
import app.OrganizationManager;
import app.core.ThreadSender;

import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

public class MultiContentFetcher {
    public boolean fetchCurrentUser = false;
    public boolean fetchConnections = false;
    public boolean fetchOrganizations = false;
    public boolean fetchThreads = false;

    /**
     * Receives the errors from the refreshes that reported one, in flag order; an empty list means
     * none did.
     */
    public interface Completion {
        public void completion(List<ApiCallError> errors);
    }

    public MultiContentFetcher() {
    }

    public void fetch(final Completion completion) {
        List<SettableFuture<Pair<Boolean, ApiCallError>>> futures =
                new ArrayList<>();

        if (fetchCurrentUser) {
            final SettableFuture<Pair<Boolean, ApiCallError>>
                    currentUserFuture = SettableFuture.create();
            final CallbackGuard currentUserGuard = CallbackGuard.create(false);
            // The current-user and connections steps always finish with success and no error, so
            // they never add to the error list.
            Runnable currentUserDone = new Runnable() {
                @Override
                public void run() {
                    currentUserFuture.set(Pair.create(true, null));
                }
            };
            Api currentUserApi = App.getApi();
            if (null != currentUserApi) {
                currentUserApi.getCurrentUser(new CurrentUserCallback(currentUserGuard, currentUserDone));
            } else {
                currentUserDone.run();
            }
            futures.add(currentUserFuture);
        }

        if (fetchConnections) {
            final SettableFuture<Pair<Boolean, ApiCallError>>
                    connectionsFuture = SettableFuture.create();
            final CallbackGuard connectionsGuard = CallbackGuard.create(false);
            Runnable connectionsDone = new Runnable() {
                @Override
                public void run() {
                    connectionsFuture.set(Pair.create(true, null));
                }
            };
            App app = App.getInstance();
            User loggedInUser = null == App.instance ? null : app.currentUser;
            // Connections are fetched only for a signed-in user; otherwise the step is just marked
            // done.
            if (null != loggedInUser) {
                App.getApi().getMultiConnections(new MultiConnectionsCallback(connectionsGuard, connectionsDone));
            } else {
                connectionsDone.run();
            }
            futures.add(connectionsFuture);
        }

        if (fetchOrganizations) {
            final SettableFuture<Pair<Boolean, ApiCallError>> organizationsFuture =
                    SettableFuture.create();
            OrganizationManager.getInstance().refresh(new ThreadSender.Completion() {
                @Override
                public void completion(boolean success, ApiCallError error) {
                    // The organization refresh reports through ThreadSender's completion type; its
                    // success flag and error pass straight into the pair.
                    organizationsFuture.set(Pair.create(success, error));
                }
            });
            futures.add(organizationsFuture);
        }

        if (fetchThreads) {
            final SettableFuture<Pair<Boolean, ApiCallError>> threadsFuture =
                    SettableFuture.create();
            ThreadSender.getInstance().refresh(new ThreadSender.Completion() {
                @Override
                public void completion(boolean success, ApiCallError error) {
                    threadsFuture.set(Pair.create(success, error));
                }
            });
            futures.add(threadsFuture);
        }

        // directExecutor runs the combined callback on whichever thread sets the last future, so
        // completion runs there too.
        Futures.addCallback(Futures.allAsList(futures),
                new FutureCallback<List<Pair<Boolean, ApiCallError>>>() {
                    @Override
                    public void onSuccess(List<Pair<Boolean, ApiCallError>> data) {
                        List<ApiCallError> errors = new ArrayList<>();
                        for (Pair<Boolean, ApiCallError> pair : data) {
                            if (null != pair.second) {
                                // Every error is returned, but only those that ask for it are
                                // reported to Crashlytics.
                                if (pair.second.shouldLogException()) {
                                    Crashlytics.logException(pair.second);
                                }
                                errors.add(pair.second);
                            }
                        }
                        if (null != completion)
                            completion.completion(errors);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // If the combined future fails, completion still runs, with an empty list.
                        Crashlytics.logException(error);
                        if (null != completion)
                            completion.completion(new ArrayList<ApiCallError>());
                    }
                }, MoreExecutors.directExecutor());
    }
}
