/*
 * Base for a purchasing backend: it keeps the owning AmbPurchasingService, through which results
 * are reported, and creates its own AmbAppServerRequest, which the service configures and
 * subclasses use for server calls. Subclasses supply the lifecycle and purchase operations.
 */
package jp.ne.obbelor.libs.purchasing;

public abstract class AmbPurchasingEngine {

	private final AmbPurchasingService _purchasingService;

	private final AmbAppServerRequest _appServerRequest;

	protected AmbPurchasingService getPurchasingService() {
		return _purchasingService;
	}

	public AmbAppServerRequest getAppServerRequest() {
		return _appServerRequest;
	}

	protected AmbPurchasingEngine(AmbPurchasingService $purchasingService) {
		this._purchasingService = $purchasingService;
		this._appServerRequest = new AmbAppServerRequest();
	}

	public abstract boolean isRunning();

	public abstract void startup();

	public abstract void shutdown();

	public abstract void launchPurchaseFlow(String productId);

	public abstract void restorePurchases();
}
