package com.mivorio.dev245803.app290191;

import android.app.Service;
import android.os.Binder;

/** Local binder handing a bound client the service itself. */
final class ServiceBinder extends Binder {

	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}
