package app.overlay;

import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;

/**
 * Customer-service messages: who is logged in, and who hears of new ones.
 */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();
    /**
     * Null until the game sets one through SdkCore; callers must check before telling it.
     */
    private VipCustomerServiceMessageCallback listener;

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * The logged-in account, "" when nobody is.
     */
    public String getUserId() {
        return SessionInfo.accountId;
    }

    public VipCustomerServiceMessageCallback getListener() {
        return listener;
    }

    public void setListener(VipCustomerServiceMessageCallback listener) {
        this.listener = listener;
    }
}
