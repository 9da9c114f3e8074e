/*
 * Coordinates ad handlers kept in static fields: three forwarders pass an activity's inner close,
 * outer close and selection change to every handler that has been created, in one fixed order,
 * skipping nulls. As an AdFallbackListener it keeps a static fallbackIndex; resetFallbackIndex
 * rewinds it, and getNextFallbackNetwork advances it, scans slot indices up to MAX_SLOT_INDEX for
 * a provider, flags that provider as in fallback mode with this manager as its listener, and asks
 * it to show in the view found for its priority. Because all state is static, every instance
 * shares one index and one set of handlers.
 */
package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {
	// constants
	private static final boolean leadBolt = false;
	private static final boolean autoClick = false;
	private static int slot00 = -1;
	private static int slot01 = -1;
	private static int slot02 = -1;
	private static int slot03 = -1;
	private static int slot04 = -1;
	private static int slot05 = -1;
	private static int slot06 = 0;
	private static int slot07 = -1;
	private static int slot08 = -1;
	private static int slot09 = -1;
	private static int slot10 = -1;
	private static int slot11 = -1;
	private static int slot12 = -1;
	private static int slot13 = -1;
	private static int slot14 = -1;
	private static int slot15 = -1;
	private static int slot16 = -1;
	private static int slot17 = -1;
	private static int slot18 = -1;
	private static int slot19 = -1;
	private static int slot20 = -1;
	private static int slot21 = -1;
	private static int slot22 = -1;
	private static int slot23 = -1;
	private static int slot24 = -1;
	private static int slot25 = -1;
	private static int slot26 = -1;
	private static int slot27 = -1;
	private static int slot28 = -1;
	private static int slot29 = -1;
	private static boolean reserved = false;
	/**
	 * Evaluates to 9 whatever leadBolt is: max(0, 9) when false and max(1, 9) when true, so the
	 * scan in getNextFallbackNetwork never goes past index 9.
	 */
	private static final int MAX_SLOT_INDEX = Math.max(leadBolt ? 1 : 0, 9);

	// fields
	private static BannerAdHandler bannerHandler;
	private static InterstitialAdHandler interstitialHandler;
	private static NativeAdHandler nativeHandler;
	private static VideoAdHandler videoHandler;
	private static NoOpAdHandler noOpHandler;
	private static IconAdHandler iconHandler;
	private static LeadBoltAdNetwork leadBoltNetwork;
	private static NoOpPanelHandler panelHandler;
	private static NoOpAdDisplay displayHandler;
	private static OverlayAdHandler overlayHandler;
	private static EmptyAdNetwork emptyNetwork;
	private static HouseAdHandler houseHandler;
	private static NoOpAdLoader loaderHandler;
	private static NoOpAdProvider providerHandler;
	private static RewardAdHandler rewardHandler;
	/**
	 * Shared by every instance; it is 0 after resetFallbackIndex, and each getNextFallbackNetwork
	 * call with a non-null view raises it by at least one, so the first call after a reset scans
	 * from index 1.
	 */
	private static int fallbackIndex = 0;

    /**
     * Notifies each handler in declaration order, banner first and reward last; a handler still
     * null is skipped, so calling this before any handler exists does nothing. Within this class
     * only leadBoltNetwork is ever assigned, lazily in getNextFallbackNetwork.
     */
    static void onActivityCloseInner(Activity activity) {
        if (bannerHandler != null) {
            bannerHandler.onActivityCloseInner(activity);
        }
        if (interstitialHandler != null) {
            interstitialHandler.onActivityCloseInner(activity);
        }
        if (nativeHandler != null) {
            nativeHandler.onActivityCloseInner(activity);
        }
        if (videoHandler != null) {
            videoHandler.onActivityCloseInner(activity);
        }
        if (noOpHandler != null) {
            noOpHandler.onActivityCloseInner(activity);
        }
        if (iconHandler != null) {
            iconHandler.onActivityCloseInner(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCloseInner(activity);
        }
        if (panelHandler != null) {
            panelHandler.onActivityCloseInner(activity);
        }
        if (displayHandler != null) {
            displayHandler.onActivityCloseInner(activity);
        }
        if (overlayHandler != null) {
            overlayHandler.onActivityCloseInner(activity);
        }
        if (emptyNetwork != null) {
            emptyNetwork.onActivityCloseInner(activity);
        }
        if (houseHandler != null) {
            houseHandler.onActivityCloseInner(activity);
        }
        if (loaderHandler != null) {
            loaderHandler.onActivityCloseInner(activity);
        }
        if (providerHandler != null) {
            providerHandler.onActivityCloseInner(activity);
        }
        if (rewardHandler != null) {
            rewardHandler.onActivityCloseInner(activity);
        }
    }


    /**
     * Changes no state.
     */
    static void onActivityNoop() {
    }

    /**
     * Same order and null skipping as onActivityCloseInner, but calls each handler's
     * onActivityCloseOuter; the two are independent, so a caller wanting both must call both.
     */
    static void onActivityCloseOuter(Activity activity) {
        if (bannerHandler != null) {
            bannerHandler.onActivityCloseOuter(activity);
        }
        if (interstitialHandler != null) {
            interstitialHandler.onActivityCloseOuter(activity);
        }
        if (nativeHandler != null) {
            nativeHandler.onActivityCloseOuter(activity);
        }
        if (videoHandler != null) {
            videoHandler.onActivityCloseOuter(activity);
        }
        if (noOpHandler != null) {
            noOpHandler.onActivityCloseOuter(activity);
        }
        if (iconHandler != null) {
            iconHandler.onActivityCloseOuter(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCloseOuter(activity);
        }
        if (panelHandler != null) {
            panelHandler.onActivityCloseOuter(activity);
        }
        if (displayHandler != null) {
            displayHandler.onActivityCloseOuter(activity);
        }
        if (overlayHandler != null) {
            overlayHandler.onActivityCloseOuter(activity);
        }
        if (emptyNetwork != null) {
            emptyNetwork.onActivityCloseOuter(activity);
        }
        if (houseHandler != null) {
            houseHandler.onActivityCloseOuter(activity);
        }
        if (loaderHandler != null) {
            loaderHandler.onActivityCloseOuter(activity);
        }
        if (providerHandler != null) {
            providerHandler.onActivityCloseOuter(activity);
        }
        if (rewardHandler != null) {
            rewardHandler.onActivityCloseOuter(activity);
        }
    }

    /**
     * Like onActivityNoop, this changes no state.
     */
    static void onActivityFinish() {
    }

    /**
     * Passes the newly selected activity to every created handler in the same fixed order.
     */
    static void onActivitySelectionChanged(Activity selection) {
        if (bannerHandler != null) {
            bannerHandler.onActivitySelectionChanged(selection);
        }
        if (interstitialHandler != null) {
            interstitialHandler.onActivitySelectionChanged(selection);
        }
        if (nativeHandler != null) {
            nativeHandler.onActivitySelectionChanged(selection);
        }
        if (videoHandler != null) {
            videoHandler.onActivitySelectionChanged(selection);
        }
        if (noOpHandler != null) {
            noOpHandler.onActivitySelectionChanged(selection);
        }
        if (iconHandler != null) {
            iconHandler.onActivitySelectionChanged(selection);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivitySelectionChanged(selection);
        }
        if (panelHandler != null) {
            panelHandler.onActivitySelectionChanged(selection);
        }
        if (displayHandler != null) {
            displayHandler.onActivitySelectionChanged(selection);
        }
        if (overlayHandler != null) {
            overlayHandler.onActivitySelectionChanged(selection);
        }
        if (emptyNetwork != null) {
            emptyNetwork.onActivitySelectionChanged(selection);
        }
        if (houseHandler != null) {
            houseHandler.onActivitySelectionChanged(selection);
        }
        if (loaderHandler != null) {
            loaderHandler.onActivitySelectionChanged(selection);
        }
        if (providerHandler != null) {
            providerHandler.onActivitySelectionChanged(selection);
        }
        if (rewardHandler != null) {
            rewardHandler.onActivitySelectionChanged(selection);
        }
    }

	/**
	 * Unlike the three forwarders, it reaches no handler.
	 */
	static void onActivityDestroyed() {}

	// implementation

    @Override
    public final void resetFallbackIndex() {
        // Writes the static field, so resetting through any instance rewinds the shared fallback
        // sequence for all of them.
        fallbackIndex = 0;
    }

    @Override
    public final void getNextFallbackNetwork(Activity activity, View view) {
        // Returning before the index moves means a call with no view does not use up a fallback
        // step.
        if (view == null) {
            return;
        }

        // The index is advanced and stored before the scan, so it moves forward even when nothing
        // matches; from 0, one such call scans indices 1 to 9 and the next scans 2 to 9.
        int nextFallbackIndex = fallbackIndex + 1;
        fallbackIndex = nextFallbackIndex;
        AdProvider provider = null;

        // only LeadBolt can be chosen as a fallback network
        for (; nextFallbackIndex <= MAX_SLOT_INDEX; ++nextFallbackIndex) {
            // A match stores the matched index and creates the LeadBolt network once, reusing that
            // instance on later matches.
            if (leadBolt && nextFallbackIndex == -1) {
                fallbackIndex = nextFallbackIndex;

                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltAdNetwork();
                }

                provider = leadBoltNetwork;
                break;
            }
        }

        if (provider != null) {
            // Both fields are set before canShow, so the provider already sees this manager and
            // fallback mode when it is asked to show.
            provider.fallbackListener = this;
            provider.fallbackMode = true;
        }

        if (provider != null) {
            // ViewFinder searches under view using the provider's priority; without a match
            // canShow is not called, and its boolean result is not used here.
            View mediaOverlay = ViewFinder.find(view, provider.getPriority());

            if (mediaOverlay != null) {
                provider.canShow(activity, mediaOverlay);
            }
        }
    }
}
