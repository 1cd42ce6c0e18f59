/*
 * Lists the calls the shared game code makes for ads, rewarded videos, code redemption and app
 * rating.
 */
package com.telvodex.windrose.utility;

public interface IWindrose {
    void showInterstitial();

    void showBannerAds();

    void hideBannerAds();

    boolean hasVideoLoaded();

    void loadRewardedVideoAd();

    void showRewardedVideoAd();

    void reedemCode();

    void rateApp();

    void setVideoEventListener(VideoEventListener videoEventListener);
}
