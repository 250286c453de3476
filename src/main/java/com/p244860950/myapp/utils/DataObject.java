/*
 * Holds one record's values in insertion order in a LinkedHashMap. JsonUtil reads that map
 * directly, so JSON output keeps the order in which keys were put. Typed getters convert on read:
 * numbers come from a Number or from trimmed numeric text, and booleans from a Boolean or from
 * text. Nested DataObjects and DataStores must be fetched with the matching getter.
 */
package com.p244860950.myapp.utils;

import com.p244860950.myapp.exception.AppException;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * One record of named values (a server reply, request parameters or a list row). Values are
 * Strings, numbers, booleans, DataObjects and DataStores. getString of an absent key gives "";
 * the number getters accept numeric strings and throw AppException when the value is absent.
 */
public class DataObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private so JsonUtil can walk the entries without copying them.
	 */
	final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

	/**
	 * Only a null key is refused; a null value is stored, so containsKey is true while getString
	 * gives "".
	 */
	public void put(String key, Object value) throws AppException {
		if (key == null) {
			throw new AppException("key is null");
		}
		map.put(key, value);
	}

	public void putAll(DataObject other) {
		// Keys already present are overwritten by the other record's values; nested objects are
		// shared by reference.
		map.putAll(other.map);
	}

	public Object get(String key) {
		return map.get(key);
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public Object remove(String key) {
		return map.remove(key);
	}

	public void clear() {
		map.clear();
	}

	public int size() {
		return map.size();
	}

	public String getString(String key) throws AppException {
		Object v = map.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public int getInt(String key) throws AppException {
		Object v = map.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		// Non-Number values go through getDouble and are truncated toward zero: "3.9" gives 3 and
		// "-3.9" gives -3.
		return (int) getDouble(key);
	}

	public double getDouble(String key) throws AppException {
		Object v = map.get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			// An absent value becomes the text "null", which fails to parse, so absent keys and
			// non-numeric text both end in AppException.
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException | NullPointerException e) {
			throw new AppException("not a number: " + key + "=" + v);
		}
	}

	public boolean getBoolean(String key) throws AppException {
		Object v = map.get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v == null) {
			throw new AppException("no value: " + key);
		}
		// Only "true" in any case or exactly "1" count as true: Integer 1 gives true, but 1.0
		// reads as "1.0" and gives false, as does "yes".
		return "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString());
	}

	public DataStore getDataStore(String key) throws AppException {
		Object v = map.get(key);
		// An absent key also fails here, because null is not an instance of DataStore.
		if (!(v instanceof DataStore)) {
			throw new AppException("not a list: " + key);
		}
		return (DataStore) v;
	}

	public DataObject getDataObject(String key) throws AppException {
		Object v = map.get(key);
		if (!(v instanceof DataObject)) {
			throw new AppException("not an object: " + key);
		}
		return (DataObject) v;
	}

	@Override
	public String toString() {
		// Serializes the whole nested tree, so large records give long strings.
		return JsonUtil.toJson(this);
	}
}
