/*
 * Callbacks that report rewarded-video load, close and reward events.
 */
package com.telvodex.windrose.utility;

public interface VideoEventListener {
    void onRewardedEvent(String type, int amount);

    void onRewardedVideoAdLoadedEvent();

    void onRewardedVideoAdClosedEvent();
}
