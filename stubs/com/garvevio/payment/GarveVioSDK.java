/*
 * Stand-in for the payment SDK's sign-in side (GarveVioSDK), which can't be had here: nobody signs
 * in, so authInfo() has no signed-in user's AuthInfo and gives null.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.model.AuthInfo;

public class GarveVioSDK {
    private static final GarveVioSDK INSTANCE = new GarveVioSDK();

    private AuthInfo authInfo;

    public static GarveVioSDK get() {
        return INSTANCE;
    }

    public AuthInfo authInfo() {
        return authInfo;
    }
}
