/*
 * Reads a product's price from SKU detail JSON; getPriceAmount divides micros by one million, so
 * 1990000 gives 1.99.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import org.json.JSONException;
import org.json.JSONObject;

class AmbIABSkuDetail {

	final double priceAmountMicros;
	final String priceCurrencyCode;

	AmbIABSkuDetail(String json) throws JSONException {
		JSONObject o = new JSONObject(json);

		this.priceAmountMicros = o.optDouble("price_amount_micros");
		this.priceCurrencyCode = o.optString("price_currency_code");
	}

	double getPriceAmount() {
		return priceAmountMicros / 1000000;
	}
}
