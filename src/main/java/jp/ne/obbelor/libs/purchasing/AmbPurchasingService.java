/*
 * Front for purchasing that creates one AmbPurchasingEngineImpl on first use and forwards
 * lifecycle calls, connection settings and purchase requests to it. shutdown discards the engine,
 * so the next call builds a new one with a fresh AmbAppServerRequest, and connection settings must
 * then be set again. The two native methods carry results back to native code.
 */
package jp.ne.obbelor.libs.purchasing;

import jp.ne.obbelor.libs.purchasing.implement.AmbPurchasingEngineImpl;

public final class AmbPurchasingService {

    private AmbPurchasingEngine _engine;

    public boolean isRunning() {
        return (_engine != null && _engine.isRunning());
    }

    public void startup() {
    	lazyInstantiation();
        _engine.startup();
    }

    public void shutdown() {
        if (_engine != null) {
            _engine.shutdown();
            _engine = null;
        }
    }

    public void setConnectionProperty(String userAgent, String postParam, String inappUrl, String payloadUrl) {
    	lazyInstantiation();

    	_engine.getAppServerRequest()
    		.setUserAgent(userAgent)
    		.setPostParam(postParam)
    		.setInAppUrl(inappUrl)
    		.setPayloadUrl(payloadUrl);
    }

    public void launchPurchaseFlow(String productID) {
    	lazyInstantiation();
    	_engine.launchPurchaseFlow(productID);
    }

    public void restorePurchases() {
    	lazyInstantiation();
        _engine.restorePurchases();
    }

    private void lazyInstantiation() {
    	if (_engine == null) {
    		_engine = new AmbPurchasingEngineImpl(this);
        }
    }

    public native void onConsumedPurchases(String[] results);

    public native void onPurchaseFlowFinishNative(String entity);
}
