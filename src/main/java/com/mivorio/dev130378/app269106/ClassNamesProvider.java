/*
 * Returns an array of class name strings, computed with the given context.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;

public interface ClassNamesProvider {
    public String[] getClassNamesArray(Context context);
}
