package com.mivorio.dev130378.app269106;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed out by the app's services; a connection in the same process gets the service
 * itself back from it.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(final Service service) {
		this.service = service;
	}

	/**
	 * Always the instance given to the constructor.
	 */
	public Service getService() {
		return service;
	}
}
