package com.telvodex.windrose.stubs;

import com.telvodex.windrose.utility.IWindrose;
import com.telvodex.windrose.utility.VideoEventListener;

/**
 * STAND-IN, not the real host. The ad network, the app store and code redemption are host
 * services that can't be had on the desktop: ads and the store page are only reported on the
 * console, a rewarded video "plays" at once, and code redemption, a purchase gate, always refuses
 * and never sets premium.
 */
public class HostStandIn implements IWindrose {
    private VideoEventListener videoEventListener;
    private boolean videoLoaded;

    public HostStandIn() {
        loadRewardedVideoAd();
    }

    @Override
    public void showInterstitial() {
        System.out.println("[host stand-in] an interstitial ad would be shown here");
    }

    @Override
    public void showBannerAds() {
        System.out.println("[host stand-in] banner ads would be shown here");
    }

    @Override
    public void hideBannerAds() {
        System.out.println("[host stand-in] banner ads would be hidden here");
    }

    @Override
    public boolean hasVideoLoaded() {
        return videoLoaded;
    }

    @Override
    public void loadRewardedVideoAd() {
        videoLoaded = true;
        if (videoEventListener != null) {
            videoEventListener.onRewardedVideoAdLoadedEvent();
        }
    }

    @Override
    public void showRewardedVideoAd() {
        if (!videoLoaded) {
            return;
        }
        videoLoaded = false;
        System.out.println("[host stand-in] a rewarded video would play here");
        if (videoEventListener != null) {
            videoEventListener.onRewardedEvent("hint", 1);
            videoEventListener.onRewardedVideoAdClosedEvent();
        }
        loadRewardedVideoAd();
    }

    @Override
    public void reedemCode() {
        System.out.println("[host stand-in] code redemption is not available here: refused");
    }

    @Override
    public void rateApp() {
        System.out.println("[host stand-in] the store page to rate the app would open here");
    }

    @Override
    public void setVideoEventListener(VideoEventListener videoEventListener) {
        this.videoEventListener = videoEventListener;
    }
}
