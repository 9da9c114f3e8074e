package com.mivorio.dev130378.app269106;

// Stateless marker class; its single instance lives in AccessTagHolder
public final class AccessTag {
    /**
     * Private so the only package-level way in is the byte constructor.
     */
    private AccessTag() {
    }

    // Package-visible constructor so the holder can create the instance
    AccessTag(byte b) {
        // The byte argument is ignored.
        this();
    }
}
