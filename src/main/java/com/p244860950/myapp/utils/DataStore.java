package com.p244860950.myapp.utils;

import com.p244860950.myapp.exception.AppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of rows, each a DataObject. put(row, ...) adds empty rows up to row; the getters read
 * a row's value as its DataObject does and throw AppException for a row that is not there.
 */
public class DataStore implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<DataObject> rows = new ArrayList<>();

	public int size() {
		return rows.size();
	}

	public int rowCount() {
		return rows.size();
	}

	public DataObject get(int row) {
		return rows.get(row);
	}

	public void add(DataObject row) {
		rows.add(row);
	}

	public void add(int index, DataObject row) {
		rows.add(index, row);
	}

	public void remove(int row) {
		rows.remove(row);
	}

	public void clear() {
		rows.clear();
	}

	/** Appends the rows of another list (a further page). */
	public void combineDatastore(DataStore other) {
		if (other != null) {
			rows.addAll(other.rows);
		}
	}

	/** A copy ordered by the int value of key, lowest first. */
	public DataStore sort(final String key) {
		DataStore sorted = new DataStore();
		sorted.rows.addAll(rows);
		Collections.sort(sorted.rows, new Comparator<DataObject>() {
			@Override
			public int compare(DataObject a, DataObject b) {
				return Double.compare(number(a), number(b));
			}

			private double number(DataObject o) {
				try {
					return o.getDouble(key);
				} catch (AppException e) {
					return Double.MAX_VALUE;
				}
			}
		});
		return sorted;
	}

	public void put(int row, String key, Object value) throws AppException {
		if (row < 0) {
			throw new AppException("row " + row);
		}
		while (rows.size() <= row) {
			rows.add(new DataObject());
		}
		rows.get(row).put(key, value);
	}

	public boolean containsItem(int row, String key) {
		return row >= 0 && row < rows.size() && rows.get(row).containsKey(key);
	}

	private DataObject row(int row) throws AppException {
		if (row < 0 || row >= rows.size()) {
			throw new AppException("no row " + row);
		}
		return rows.get(row);
	}

	public String getString(int row, String key) throws AppException {
		return row(row).getString(key);
	}

	public int getInt(int row, String key) throws AppException {
		return row(row).getInt(key);
	}

	public double getDouble(int row, String key) throws AppException {
		return row(row).getDouble(key);
	}

	public boolean getBoolean(int row, String key) throws AppException {
		return row(row).getBoolean(key);
	}
}
