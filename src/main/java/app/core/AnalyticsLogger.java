/*
 * Sends analytics events to Firebase Analytics. Each AnalyticsEvent constant carries its wire
 * event name. Both static logEvent overloads get the FirebaseAnalytics instance for the given
 * context and log that name, one with no parameters and one with a Bundle.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsLogger
{
	public enum AnalyticsEvent
	{
		TRIAL_SIGNUP("trial_signup"),
		SUBSCRIPTION_SIGNUP("subscription_signup"),
		ACCOUNT_CREATED("account_created");

		public final String eventName;

		AnalyticsEvent(String eventName)
		{
			this.eventName = eventName;
		}

		public final String getEventName()
		{
			return eventName;
		}
	}

	public static final void logEvent(Context context, AnalyticsEvent event)
	{
		// The Kotlin null checks throw before Firebase is reached. The Bundle overload rejects a
		// null args in the same way.
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(event, "event");

		FirebaseAnalytics.getInstance(context).logEvent(event.getEventName(), null);
	}

	public static final void logEvent(Context context, AnalyticsEvent event, Bundle args)
	{
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(event, "event");
		Intrinsics.checkNotNullParameter(args, "args");

		FirebaseAnalytics.getInstance(context).logEvent(event.getEventName(), args);
	}
}
