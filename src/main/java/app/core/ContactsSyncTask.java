package app.core;

import android.os.AsyncTask;

import app.CallbackGuard;
import app.MultiConnectionsCallback;

import cm.confide.android.App;

/** After a contacts upload: fetches the user's connections (the server befriends contacts on the app) into the local store. */
public final class ContactsSyncTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        if (App.getApi() != null) {
            App.getApi().getMultiConnections(new MultiConnectionsCallback(CallbackGuard.create(false), () -> { }));
        }
        return null;
    }
}
