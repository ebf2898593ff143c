package com.garvevio.payment.common;

/**
 * Listener a host may keep in GarveVioBaseFragment.mQooListener.
 */
public interface PaymentListener {
}
