/*
 * Callback that asks the Rss38891 screen to refresh, always passing true.
 */
package com.mivorio.dev130378.app269106;

final class RefreshCallback implements Callback {
    final Rss38891 rss;

    RefreshCallback(Rss38891 rss38891) {
        this.rss = rss38891;
    }

    @Override
    public final void call() {
        this.rss.refresh(true);
    }
}
