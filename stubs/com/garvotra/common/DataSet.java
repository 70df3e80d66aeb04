/*
 * Stand-in for the scraping engine's DataSet class, which is not part of this project: an ordered
 * list of DataRecords.
 */
package com.garvotra.common;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
	private List<DataRecord> records = new ArrayList<DataRecord>();

	public void addDataRecord(DataRecord record) {
		records.add(record);
	}

	public int getNumDataRecords() {
		return records.size();
	}

	public DataRecord getDataRecord(int index) {
		return records.get(index);
	}

	/** A copy, so sorting it leaves this set as it is. */
	public List<DataRecord> getAllDataRecords() {
		return new ArrayList<DataRecord>(records);
	}
}
