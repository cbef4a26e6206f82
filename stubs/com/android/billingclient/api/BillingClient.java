/*
 * Stands in for the store's billing client: a plain store that takes no money. Every purchase
 * comes back unpaid unless a test's own call has set the store paid; billing is available unless
 * a test's own call says it is not.
 */
package com.android.billingclient.api;

public class BillingClient {
    private static boolean paid = false;
    private static boolean available = true;

    public interface PurchaseListener {
        /** purchaseToken is the store's proof of payment, null when unpaid. */
        void onPurchaseFinished(boolean paid, String purchaseToken);
    }

    /** For tests: the store's answer to later purchases. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** For tests: whether billing can be set up on this device. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public boolean isReady() {
        return available;
    }

    public void launchBillingFlow(String productId, String orderId, PurchaseListener listener) {
        // Answers synchronously; the real client reports purchases later, asynchronously.
        listener.onPurchaseFinished(paid, paid ? "store-" + orderId : null);
    }
}
