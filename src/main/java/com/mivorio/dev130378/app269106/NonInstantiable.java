/*
 * Created only within the package, through the byte constructor that forwards to the private one.
 */
package com.mivorio.dev130378.app269106;

public final class NonInstantiable {
    private NonInstantiable() {
    }

    NonInstantiable(final byte marker) {
        this();
    }
}
