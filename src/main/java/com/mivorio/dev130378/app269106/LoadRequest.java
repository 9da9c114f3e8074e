/*
 * One queued icon load: the index to read and the callback to notify; the byte constructor only
 * forwards to the private one.
 */
package com.mivorio.dev130378.app269106;

final class LoadRequest {
	// fields
	final DrawableLoader loader;
	public int iconIndex;
	public DrawableCallback callback;
	
	// constructors
	private LoadRequest(final DrawableLoader loader) {
		this.loader = loader;
	}

	LoadRequest(final DrawableLoader loader, final byte marker) {
		this(loader);
	}
}
