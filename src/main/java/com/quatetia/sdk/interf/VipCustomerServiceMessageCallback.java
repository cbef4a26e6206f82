package com.quatetia.sdk.interf;

public interface VipCustomerServiceMessageCallback {
    /**
     * unreadNum is the number of unread customer-service messages.
     */
    void onNewMessageComing(int unreadNum);
}
