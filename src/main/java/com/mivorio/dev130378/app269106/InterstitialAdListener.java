/*
 * Relays interstitial ad callbacks to an InterstitialAdController and to static state in
 * InterstitialHelperBase. On close it drops the controller's ad, resumes audio that an ad paused
 * through an AudioService intent, clears the stored context and loads another ad; a failed load
 * drops the ad and schedules a retry.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdController holder; 

    InterstitialAdListener(final InterstitialAdController controller) {
        holder = controller;
    }

    @Override
    public final void onAdClosed() {
        this.holder.ad = null;

        final Context context = InterstitialHelperBase.adContext;
        // Audio handling runs only when a context was stored and pausedForAd is set; otherwise
        // only the context reset and the reload below happen.
        if (context != null && InterstitialHelperBase.pausedForAd) {
            InterstitialHelperBase.stopAudio(context);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                Intent startPlayerIntent = new Intent(
                        "com.mivorio.dev130378.app269106.audio.action.PLAY_IF_PAUSED", null,
                        context, AudioService.class);

                startPlayerIntent.putExtra("com.mivorio.dev130378.app269106.extra.AUDIO_ITEM",
                        InterstitialHelperBase.pausedAudioItem);
                context.startService(startPlayerIntent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.resumeAudioPending = false;
            }
        }
        // This is cleared in every case, so a later close never acts on this context again.
        InterstitialHelperBase.adContext = null;

        // Load a new ad.
        this.holder.loadAd();
    }

    @Override
    public final void onAdFailedToLoad(final int errorCode) {
        holder.updateState();
        holder.ad = null;
        holder.scheduleRetry();
    }

    @Override
    public final void onAdLoaded() {
        holder.updateState();
    }
}
