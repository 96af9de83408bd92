/*
 * Stand-in for the handheld's property service: a small in-memory property store, registered by
 * the example and tests as the "customservice" binder service.
 */
package com.mypidion.custommanager;

import java.util.concurrent.ConcurrentHashMap;

public class CustomPropertyStore extends ICustomService.Stub {
	private final ConcurrentHashMap<String, String> mProperties = new ConcurrentHashMap<String, String>();

	@Override
	public String getBBProperty(String key) {
		return mProperties.get(key);
	}

	@Override
	public void setBBProperty(String key, String value) {
		mProperties.put(key, value);
	}
}
