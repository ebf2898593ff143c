/*
 * Holds app server connection settings, filled in by chained setters, and posts form data to one
 * of two URLs through AmbHelper.doHttpPost with the stored user agent. Both send methods add the
 * shared _postParam to their own parameters.
 */
package jp.ne.obbelor.libs.purchasing;

import android.text.TextUtils;

import jp.ne.obbelor.libs.AmbHelper;

public class AmbAppServerRequest {

	private String _inAppUrl;

	private String _payloadUrl;

	private String _postParam;

	private String _userAgent;

	public AmbAppServerRequest setUserAgent(String $userAgent) {
		this._userAgent = $userAgent;
		return this;
	}

	public AmbAppServerRequest setPostParam(String $postParam) {
		this._postParam = $postParam;
		return this;
	}

	public AmbAppServerRequest setInAppUrl(String $inappUrl) {
		this._inAppUrl = $inappUrl;
		return this;
	}

	public AmbAppServerRequest setPayloadUrl(String $url) {
		this._payloadUrl = $url;
		return this;
	}

	/**
	 * Joins the caller's and stored parameters with '&': with postParams "purchase=a" and
	 * _postParam "uid=1" it posts "purchase=a&uid=1"; when either side is empty only the other is
	 * sent.
	 */
	public String sendToInAppUrl(String postParams) {
		if (!TextUtils.isEmpty(_postParam)) {
			if (TextUtils.isEmpty(postParams)) {
				postParams = _postParam;
			} else {
				postParams = postParams + "&" + _postParam;
			}
		}

		return AmbHelper.doHttpPost(_inAppUrl, postParams, _userAgent);
	}

	/**
	 * productId is appended as given: with _postParam "uid=1" and productId "gem" the body is
	 * "uid=1&product_id=gem", and with no stored parameters it is "product_id=gem".
	 */
	public String sendToPayloadUrl(String productId) {
		String postParams = _postParam;

		if (TextUtils.isEmpty(postParams)) {
			postParams = "product_id=" + productId; 
		} else {
			postParams = postParams + "&product_id=" + productId;
		}

		return AmbHelper.doHttpPost(_payloadUrl, postParams, _userAgent);
	}
}
