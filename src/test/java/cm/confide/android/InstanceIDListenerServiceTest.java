/*
 * Checks that a refreshed push token reaches the server. A session is started against the test
 * ApiServer, the instance ID event must resolve through the manifest to InstanceIDListenerService,
 * and starting that service must end with the server holding the device's current token for the
 * signed-in user. Net.await polls until that holds.
 */
package cm.confide.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.core.Session;
import cm.confide.android.api.Net;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InstanceIDListenerServiceTest {
    @Test
    public void aRefreshedTokenReachesTheServer() throws Exception {
        ApiServer server = Net.server();
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        // A token issued by the test server starts the session, so the service has a signed-in
        // user to send the token for.
        Session.start(server.issueToken(ann), null);

        // The push service's intent reaches the service that the manifest registers for it.
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(refresh, 0);
        assertEquals(InstanceIDListenerService.class.getName(), info.serviceInfo.name);
        Robolectric.buildService(InstanceIDListenerService.class, refresh).create().startCommand(0, 1);

        Net.await(() -> FirebaseInstanceId.getInstance().getToken().equals(ann.pushToken));
    }
}
