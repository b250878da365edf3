/*
 * Builds a new SyncService on every get call. It reads all five ValueSource providers at that
 * moment rather than at construction. Whether the executor, stores and network client are shared
 * between services depends only on what each source returns.
 */
package app.core;

import java.util.concurrent.Executor;

public final class SyncServiceFactory implements ValueSourceFactory
{
	public final ValueSource<Executor> executorProvider;
	public final ValueSource<Repository> eventStoreProvider;
	public final ValueSource<SessionStore> sessionStoreProvider;
	public final ValueSource<UserStore> userStoreProvider;
	public final ValueSource<NetworkClient> networkClientProvider;

	public SyncServiceFactory(ValueSource<Executor> executorProvider, ValueSource<Repository> eventStoreProvider, ValueSource<SessionStore> sessionStoreProvider, ValueSource<UserStore> userStoreProvider, ValueSource<NetworkClient> networkClientProvider)
	{
		this.executorProvider = executorProvider;
		this.eventStoreProvider = eventStoreProvider;
		this.sessionStoreProvider = sessionStoreProvider;
		this.userStoreProvider = userStoreProvider;
		this.networkClientProvider = networkClientProvider;
	}

	@Override
	public Object get()
	{
		// The arguments follow SyncService's constructor order: executor, event repository,
		// session store, user store, network client.
		return new SyncService(executorProvider.get(), eventStoreProvider.get(), sessionStoreProvider.get(), userStoreProvider.get(), networkClientProvider.get());
	}
}
