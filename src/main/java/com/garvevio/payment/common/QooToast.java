package com.garvevio.payment.common;

public class QooToast {

    /**
     * Whether the appcompat Toolbar class is on the class path.
     */
    public static boolean hasV7ClassPath() {
        try {
            Class.forName("androidx.appcompat.widget.Toolbar");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
