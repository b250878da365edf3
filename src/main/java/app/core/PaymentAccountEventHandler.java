/*
 * Tracking handler that acts only on PaymentAccountEvent, turning its account into a map and
 * saving it to session storage under payment_account.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentAccountEventHandler implements TrackingEventHandler {
    public final SessionStorage sessionStorage;

    public PaymentAccountEventHandler(SessionStorage sessionStorage) {
        Intrinsics.checkNotNullParameter(sessionStorage, "sessionStorage");
        this.sessionStorage = sessionStorage;
    }

    @Override
    public void handleEvent(TrackingEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Other event types are skipped without any write to storage.
        if (!(event instanceof PaymentAccountEvent)) {
            return;
        }

        SessionStorage storage = this.sessionStorage;
        // A fresh map for each event, so each save carries only what putEntry adds.
        LinkedHashMap fields = new LinkedHashMap<>();
        Map<String, Object> account = ((PaymentAccountEvent) event).account.toMap();
        // A null account map still reaches putEntry as null instead of ending early; a non-null
        // map goes through PropertyMaps.convert first.
        SoundResolver.putEntry(fields, "payment_account", account != null ? PropertyMaps.convert(account) : null);
        storage.save(fields);
    }
}
