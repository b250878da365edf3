/*
 * Pairs a Throwable with a handled flag, where 1 means handled and 0 means not handled. The flag
 * is a volatile int so that HANDLED_UPDATER can read and change it atomically from any thread.
 */
package app.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class HandledException
{
	public final Throwable exception;

	public volatile int _handled;
	public static final AtomicIntegerFieldUpdater HANDLED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(HandledException.class, "_handled");

	public HandledException(Throwable t, boolean handled)
	{
		this.exception = t;
		this._handled = handled ? 1 : 0;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + '[' + exception + ']';
	}

	/**
	 * For example, mask 3 has bit value 2 set, so the object starts unhandled even when true is
	 * passed.
	 */
	public HandledException(Throwable t, boolean handled, int mask)
	{
		// Bit 2 of the mask selects the default value (false) for handled
		boolean isHandled = (mask & 2) != 0 ? false : handled;

		this.exception = t;
		this._handled = isHandled ? 1 : 0;
	}
}
