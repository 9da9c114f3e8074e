/*
 * Holds one shared NonInstantiable, created when this class is first initialized.
 */
package com.mivorio.dev130378.app269106;

final class Sentinels {
	public static final NonInstantiable instance = new NonInstantiable((byte) 0);
}
