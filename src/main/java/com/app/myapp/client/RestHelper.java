/*
 * Lazily creates a single fixed pool of five threads on first call and returns that same pool to
 * every later caller.
 */
package com.app.myapp.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RestHelper {
	private static final int THREAD_POOL_SIZE = 5;

	private RestHelper() {

	}

	private static ExecutorService service;

	public static ExecutorService getThreadPool() {
		if (service == null) {
			service = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		}
		return service;
	}

}
