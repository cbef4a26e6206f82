package com.quatetia.sdk.interf;

public interface PaymentListener {
    /**
     * The store's billing could not be set up, so nothing was bought.
     */
    void setupHelperFailed(String error);

    void paymentStart(String desc);

    /**
     * error says why a started purchase did not complete.
     */
    void paymentFailed(String error);

    void paymentSuccess(String desc);

    void otherPaymentFinish();
}
