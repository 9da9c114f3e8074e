package com.mivorio.dev130378.app269106;

/**
 * Runnable that refreshes the state and views of its owner's target.
 */
final class RefreshRunnable implements Runnable {

    final PlaybackRefresher owner;
    
    RefreshRunnable(PlaybackRefresher owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // State is refreshed before the views, so the views draw the new state.
        owner.target.refreshState();
        owner.target.refreshViews();
    }

}
