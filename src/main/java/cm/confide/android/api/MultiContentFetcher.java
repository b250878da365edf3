package cm.confide.android.api;

import android.util.Pair;

import app.AppVersion;
import app.CallbackGuard;
import app.CurrentUserCallback;
import app.MultiConnectionsCallback;
import app.OrganizationManager;
import app.ThreadManager;

import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.User;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import o.nL;
import o.nM;
import o.oc;

/**
 * Runs the selected refreshes in parallel and reports once, after all of them have finished, with
 * the errors they returned.
 */
public class MultiContentFetcher {
    public boolean fetchCurrentUser = false;
    public boolean fetchConnections = false;
    public boolean fetchOrganizations = false;
    public boolean fetchThreads = false;

    public interface Completion {
        public void completion(List<ApiCallError> errors);
    }

    public MultiContentFetcher() {
    }

    /**
     * Each enabled flag adds exactly one future; the combined future waits for every one of them.
     */
    public void fetch(final Completion completion) {
        List<oc<Pair<Boolean, ApiCallError>>> futures =
                new ArrayList<>();

        if (fetchCurrentUser) {
            final oc<Pair<Boolean, ApiCallError>>
                    currentUserFuture = oc.ˎ();
            final CallbackGuard currentUserGuard = CallbackGuard.create(false);
            Runnable currentUserDone = new Runnable() {
                @Override
                public void run() {
                    // The current-user and connections fetches always report (true, null), so they
                    // never add to the error list.
                    currentUserFuture.ˊ(Pair.create(true, null));
                }
            };
            Api currentUserApi = AppVersion.getApi();
            if (null != currentUserApi) {
                currentUserApi.getCurrentUser(new CurrentUserCallback(currentUserGuard, currentUserDone));
            }
            futures.add(currentUserFuture);
        }

        if (fetchConnections) {
            final oc<Pair<Boolean, ApiCallError>>
                    connectionsFuture = oc.ˎ();
            final CallbackGuard connectionsGuard = CallbackGuard.create(false);
            Runnable connectionsDone = new Runnable() {
                @Override
                public void run() {
                    connectionsFuture.ˊ(Pair.create(true, null));
                }
            };
            AppVersion app = AppVersion.getInstance();
            User loggedInUser = null == AppVersion.instance ? null : app.user;
            if (null != loggedInUser) {
                AppVersion.getApi().getMultiConnections(new MultiConnectionsCallback(connectionsGuard, connectionsDone));
            }
            futures.add(connectionsFuture);
        }

        // Organization and thread refreshes pass their own success flag and error through, so only
        // these can contribute errors.
        if (fetchOrganizations) {
            final oc<Pair<Boolean, ApiCallError>> organizationsFuture =
                    oc.ˎ();
            OrganizationManager.getInstance().refresh(new ThreadManager.Completion() {
                @Override
                public void completion(boolean success, ApiCallError error) {
                    organizationsFuture.ˊ(Pair.create(success, error));
                }
            });
            futures.add(organizationsFuture);
        }

        if (fetchThreads) {
            final oc<Pair<Boolean, ApiCallError>> threadsFuture =
                    oc.ˎ();
            ThreadManager.getInstance().refresh(new ThreadManager.Completion() {
                @Override
                public void completion(boolean success, ApiCallError error) {
                    threadsFuture.ˊ(Pair.create(success, error));
                }
            });
            futures.add(threadsFuture);
        }

        nM.ˊ(nM.ˊ(futures),
                new nL<List<Pair<Boolean, ApiCallError>>>() {
                    @Override
                    public void onSuccess(List<Pair<Boolean, ApiCallError>> data) {
                        List<ApiCallError> errors = new ArrayList<>();
                        // Pairs with a null error are skipped; an error is logged only when it
                        // asks to be, but is always returned to the caller.
                        for (Pair<Boolean, ApiCallError> pair : data) {
                            if (null != pair.second) {
                                if (pair.second.shouldLogException()) {
                                    Crashlytics.logException(pair.second);
                                }
                                errors.add(pair.second);
                            }
                        }
                        // A null completion is allowed; the results are then just logged and
                        // dropped.
                        if (null != completion)
                            completion.completion(errors);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // If combining the futures fails, the error is logged and the caller gets
                        // an empty list, the same as full success.
                        Crashlytics.logException(error);
                        if (null != completion)
                            completion.completion(new ArrayList<ApiCallError>());
                    }
                });
    }
}
