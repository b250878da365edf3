/*
 * A process-wide observer list. BillingManager posts each purchase result here, and post calls
 * every registered observer in registration order on the posting thread.
 */
package app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the result of each purchase attempt to the registered observers.
 */
public class PurchaseEvents {
	public interface Observer {
		void onPurchaseResult (String sku, boolean purchased);
	}

	private static final PurchaseEvents instance = new PurchaseEvents();

	/**
	 * Copy-on-write, so an observer may unregister itself inside onPurchaseResult without breaking
	 * the loop in post.
	 */
	private final List<Observer> observers = new CopyOnWriteArrayList<>();

	public static PurchaseEvents getInstance () {
		return instance;
	}

	public void register (Observer observer) {
		observers.add(observer);
	}

	public void unregister (Observer observer) {
		observers.remove(observer);
	}

	public void post (String sku, boolean purchased) {
		for (Observer observer : observers) observer.onPurchaseResult(sku, purchased);
	}
}
