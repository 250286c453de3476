/*
 * Converts between org.json trees and DataObject records recursively in both directions. Nested
 * objects map to DataObjects, and arrays made only of objects map to DataStores. JSON null maps to
 * a Java null value.
 */
package com.p244860950.myapp.utils;

import com.p244860950.myapp.exception.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * JSON text to and from DataObject: objects become DataObjects, arrays of objects DataStores.
 */
public class JsonUtil {

	public static String toJson(DataObject data) {
		return toJsonObject(data).toString();
	}

	public static DataObject jsonStringToDataObject(String json) throws AppException {
		try {
			// A null string makes JSONObject throw NullPointerException, which is reported as
			// AppException like malformed text.
			return toDataObject(new JSONObject(json));
		} catch (JSONException | NullPointerException e) {
			throw new AppException("not a JSON object: " + json);
		}
	}

	private static JSONObject toJsonObject(DataObject data) {
		JSONObject json = new JSONObject();
		try {
			// Reads DataObject's package-private map directly.
			for (Map.Entry<String, Object> e : data.map.entrySet()) {
				Object v = e.getValue();
				if (v instanceof DataObject) {
					v = toJsonObject((DataObject) v);
				} else if (v instanceof DataStore) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < ((DataStore) v).size(); i++) {
						array.put(toJsonObject(((DataStore) v).get(i)));
					}
					v = array;
				}
				// Null is written as JSONObject.NULL, because putting a plain null into a
				// JSONObject removes the key.
				json.put(e.getKey(), v == null ? JSONObject.NULL : v);
			}
		} catch (JSONException e) {
			// A JSONException here, for example from a NaN double, is rethrown unchecked so toJson
			// declares nothing.
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	private static DataObject toDataObject(JSONObject json) throws JSONException, AppException {
		DataObject data = new DataObject();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object v = json.get(key);
			if (v instanceof JSONObject) {
				v = toDataObject((JSONObject) v);
			} else if (v instanceof JSONArray) {
				JSONArray array = (JSONArray) v;
				DataStore rows = new DataStore();
				for (int i = 0; i < array.length(); i++) {
					// Any non-object element, as in [1,2] or a mixed array, keeps the whole array
					// as its JSON text, so getDataStore on that key throws. An empty array gives
					// an empty DataStore.
					if (!(array.get(i) instanceof JSONObject)) {
						rows = null;
						break;
					}
					rows.add(toDataObject(array.getJSONObject(i)));
				}
				v = rows == null ? array.toString() : rows;
			} else if (v == JSONObject.NULL) {
				// JSON null becomes a Java null, which getString turns into "".
				v = null;
			}
			data.put(key, v);
		}
		return data;
	}
}
