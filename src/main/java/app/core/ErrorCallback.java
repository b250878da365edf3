/*
 * Callback that reports every failure to Logger against its listener and then returns true to mark
 * the failure as handled.
 */
package app.core;

public class ErrorCallback extends Callback<Response>
{
	public ErrorCallback(Result listener, boolean urgent)
	{
		super(listener, true, urgent);
	}

	@Override
	public boolean onFailure(Throwable exception)
	{
		Logger.error(listener, exception);

		return true;
	}
}
