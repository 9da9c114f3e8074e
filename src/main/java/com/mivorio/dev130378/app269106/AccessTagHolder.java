package com.mivorio.dev130378.app269106;

// Holder class for a static final instance of {@link AccessTag}
final class AccessTagHolder {
    /**
     * Created once when the holder class is first loaded.
     */
    public static final AccessTag ACCESS_TAG = new AccessTag((byte) 0);
}
