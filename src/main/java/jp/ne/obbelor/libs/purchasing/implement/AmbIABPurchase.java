/*
 * Parses one purchase record from the billing service's JSON, keeping the raw JSON and signature
 * for sending to the server, and reading productId, purchaseToken and orderId, each empty when
 * absent.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import org.json.JSONException;
import org.json.JSONObject;

class AmbIABPurchase {
	public final String productId;
	public final String purchaseToken;
	public final String orderId;
	public final String originalJson;
	public final String signature;

	public AmbIABPurchase(String originalJson,
			String signature) throws JSONException {

		JSONObject o = new JSONObject(originalJson);

		this.originalJson = originalJson;
		this.signature = signature;
		this.productId = o.optString("productId");
		this.purchaseToken = o.optString("purchaseToken");
		this.orderId = o.optString("orderId");
	}
}
