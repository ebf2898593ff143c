/*
 * Model tests with no UI. GarveVioArguments must carry every look field through toBundle and
 * newInstance, and a null Bundle must give a null title and zero numbers. Purchase must parse
 * store JSON and export type, token, product id and purchase id both as Bundle entries and inside
 * a JSON string. AuthInfo counts as valid only once it has a token, and its expiry is in epoch
 * seconds.
 */
package com.garvevio.payment.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentModelsTest {
    @Test
    public void argumentsSurviveBundleAndNullBundleGivesZeros() {
        GarveVioArguments a = GarveVioArguments.newInstance(new GarveVioArguments(new Builder()
                .style(GarveVioArguments.STYLE_ACTIVITY).title("Shop").textColor(Color.RED)
                .navigationColor(Color.BLUE).navigationIcon(7).titleTextAppearance(9)).toBundle());
        assertEquals(GarveVioArguments.STYLE_ACTIVITY, a.style);
        assertEquals("Shop", a.title);
        assertEquals(Color.RED, a.textColor);
        assertEquals(Color.BLUE, a.navigationColor);
        assertEquals(7, a.navigationIcon);
        assertEquals(9, a.titleTextAppearance);

        GarveVioArguments none = GarveVioArguments.newInstance(null);
        assertNull(none.title);
        assertEquals(0, none.style + none.textColor + none.navigationColor + none.navigationIcon);
    }

    @Test
    public void purchaseFromStoreJsonToBundleAndJson() throws Exception {
        Purchase p = new Purchase("inapp", "{\"productId\":\"gem\",\"purchaseToken\":\"pt\"}", "sig");
        assertEquals("pt", p.getToken());
        assertTrue(p.isGooglePay());
        // When the JSON has both "token" and "purchaseToken", getToken returns "token"; with only
        // "purchaseToken", as in p above, it returns that.
        assertEquals("t", new Purchase("inapp", "{\"token\":\"t\",\"purchaseToken\":\"pt\"}", null).getToken());

        p.setType("inapp");
        p.setId("p1");
        Bundle b = p.getBundle();
        assertEquals("inapp", b.getString(Purchase.KEY_TYPE));
        assertEquals("pt", b.getString(Purchase.KEY_TOKEN));
        assertEquals("gem", b.getString(Purchase.KEY_PRODUCTID));
        assertEquals("p1", b.getString(Purchase.KEY_PURCHASE_ID));
        JSONObject json = new JSONObject(b.getString(Purchase.KEY_DATA));
        assertEquals("inapp", json.getString(Purchase.KEY_TYPE));
        assertEquals("pt", json.getString(Purchase.KEY_TOKEN));
        assertEquals("gem", json.getString(Purchase.KEY_PRODUCTID));
        assertEquals("p1", json.getString(Purchase.KEY_PURCHASE_ID));
        // No user id was set, so the exported JSON leaves the key out rather than writing a null.
        assertFalse(json.has(Purchase.KEY_USERID));
    }

    @Test
    public void authInfoValidityAndExpiryInSeconds() {
        AuthInfo auth = new AuthInfo();
        assertFalse(auth.isValid());
        // A fresh AuthInfo with no expiry set is neither valid nor expired.
        assertFalse(auth.isExpire());
        auth.setToken("tok");
        assertTrue(auth.isValid());
        // Expiry is compared in seconds, so milliseconds are divided by 1000; one minute in the
        // past counts as expired and one hour ahead does not.
        long nowSeconds = System.currentTimeMillis() / 1000L;
        auth.setExpire(nowSeconds - 60);
        assertTrue(auth.isExpire());
        auth.setExpire(nowSeconds + 3600);
        assertFalse(auth.isExpire());
    }
}
