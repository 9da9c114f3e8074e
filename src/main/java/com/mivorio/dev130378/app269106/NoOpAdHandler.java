/*
 * Implements AdProvider as a disabled handler. isEnabled, canShow and tryShow all return false and
 * getPriority returns 0, so no ad is ever reported as available or shown through it.
 */
package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdHandler extends AdProvider {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean canShow(Activity activity, View adWrapper) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    public final boolean tryShow(Activity activity, ViewGroup adWrapper, PanelDirection from) {
        return false;
    }
}
