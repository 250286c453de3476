package com.p244860950.myapp.utils;

import java.io.Serializable;
import java.util.Map;

/** Carries a filter selection map through an Intent's extras. */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
