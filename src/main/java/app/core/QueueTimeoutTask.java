/*
 * Scheduler-bound task whose onQueueTimeout hook only writes a warning through the AppController's
 * logger.
 */
package app.core;

public final class QueueTimeoutTask extends Task
{
	public final AppController service;

	public QueueTimeoutTask(AppController service, Scheduler scheduler)
	{
		super(scheduler);
		this.service = service;
	}

	@Override
	public final void onQueueTimeout()
	{
		service.getLogger().warnings.log("Tasks have been queued for a long time");
	}
}
