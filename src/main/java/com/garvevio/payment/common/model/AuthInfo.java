/*
 * Holds the SDK's sign-in data: app id and secret, access token, user id, a key string and an
 * expiry time in seconds. Every setter stores its value as given, and isValid and isExpire are
 * independent checks, so a caller needing a usable token must test both.
 */
package com.garvevio.payment.common.model;

public class AuthInfo {

    public static final String KEY_APPSECRET = "app_secret";
    public static final String KEY_TOKEN = "access_token";
    public static final String KEY_APPID = "app_id";
    public static final String KEY_EXPIRE = "expire";
    public static final String KEY_USERID = "user_id";
    public static final String KEY_GOOGLE = "goole_public_key";
    public static final String KEY_JSON = "json";

    private String appSecret;
    private String token;
    private String appId;
    private String googleKey;
    private long expire;
    private String userId;

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public long getExpire() {
        return expire;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * An expire of 0 or less never counts as expired. "now" is milliseconds divided by 1,000, so
     * expire is in seconds. For example, 1,700,000,000,000 ms gives 1,700,000,000.
     */
    public boolean isExpire() {
        long now = System.currentTimeMillis() / 1000L;
        // Equality counts as expired: with now at 1,700,000,000, an expire of 1,700,000,000 is
        // expired and 1,700,000,001 is not.
        return expire > 0 && expire <= now;
    }

    public boolean isValid() {
        // Checks only that a token is present, so an expired token or an empty string still counts
        // as valid.
        return this.token != null;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
