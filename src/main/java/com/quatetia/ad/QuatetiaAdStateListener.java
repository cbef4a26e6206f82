package com.quatetia.ad;

/**
 * Receives rewarded ad state; onLoadError also covers order and network failures.
 */
public interface QuatetiaAdStateListener {
    /**
     * 开始加载广告
     */
    void onLoading();

    /**
     * 广告加载失败
     *
     * @param errorMessage 错误信息
     */
    void onLoadError(String errorMessage);

    /**
     * 广告加载成功，用户观看完整后回调
     * @param productId 奖励的道具id
     */
    void onReward(String productId);


    void onAdRequestStarted();

    void onAdClicked();
}
