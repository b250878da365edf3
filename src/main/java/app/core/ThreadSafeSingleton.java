/*
 * getInstance lazily creates and caches one instance under the class lock. Each construction also
 * creates SingletonStore's shared instance once, under a lock on SingletonStore.class.
 */
package app.core;

public final class ThreadSafeSingleton
{
	public static ThreadSafeSingleton instance;

	public boolean initialized = false;

	public ThreadSafeSingleton()
	{
		synchronized( SingletonStore.class )
		{
			if( SingletonStore.instance == null )
				SingletonStore.instance = new SingletonStore();
		}
	}

	public synchronized static ThreadSafeSingleton getInstance()
	{
		if( ThreadSafeSingleton.instance == null )
			ThreadSafeSingleton.instance = new ThreadSafeSingleton();

		return ThreadSafeSingleton.instance;
	}
}
