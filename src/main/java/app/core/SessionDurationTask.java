/*
 * Runnable that stores durationMillis as the session config's minimum duration and then logs the
 * new value at info level.
 */
package app.core;

public final class SessionDurationTask implements Runnable
{
	public final Session session;
	public final long durationMillis;

	public SessionDurationTask(Session session, long durationMillis)
	{
		this.session = session;
		this.durationMillis = durationMillis;
	}

	@Override
	public final void run()
	{
		session.getConfig().minimumDuration.set(durationMillis);

		session.getLogger().info.log("Minimum session duration set", durationMillis);
	}
}
