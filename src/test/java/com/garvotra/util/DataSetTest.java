/*
 * Tests DataSet filtering and sorting in GeneralUtility. Each set is built from one-key records
 * with the set helper, and the KEY values are read back in order with values.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;

import com.garvotra.common.DataRecord;
import com.garvotra.common.DataSet;
import com.garvotra.scraper.ScrapingSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class DataSetTest {
	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("DataSets"));

	/**
	 * Wraps each value in its own DataRecord under KEY, keeping the argument order.
	 */
	private DataSet set(Object... values) {
		DataSet set = new DataSet();
		for (Object value : values) {
			DataRecord record = new DataRecord();
			record.put("KEY", value);
			set.addDataRecord(record);
		}
		return set;
	}

	private List<Object> values(DataSet set) {
		List<Object> values = new ArrayList<Object>();
		for (DataRecord record : set.getAllDataRecords())
			values.add(record.get("KEY"));
		return values;
	}

	@Test
	public void filtersByRangeInclusive() {
		// Both bounds are inclusive: of 5, 10, 15, 20 and 25, the range 10 to 20 keeps 10, 15 and
		// 20.
		assertEquals(Arrays.asList(10, 15, 20), values(util.filterDataSet(set(5, 10, 15, 20, 25), "KEY", 10, 20, false)));
	}

	@Test
	public void filtersByAcceptedValuesOfAnyType() {
		List<Object> accepted = Arrays.<Object>asList(5, "abc");
		// With the last argument true, "abc" is expected to accept "ABC"; 6 and null match nothing
		// in the list and are dropped.
		assertEquals(Arrays.asList(5, "ABC"), values(util.filterDataSet(set(5, "ABC", 6, null), "KEY", accepted, true)));
	}

	@Test
	public void sortsWithNullsFirst() {
		// A fixed seed gives the same 100 keys on every run, roughly a third of them null.
		Random random = new Random(45);
		Object[] keys = new Object[100];
		for (int i = 0; i < keys.length; i++)
			keys[i] = random.nextInt(3) == 0 ? null : "k" + random.nextInt(50);
		List<Object> expected = new ArrayList<Object>(Arrays.asList(keys));
		// The expected order puts nulls first and compares the rest as text, so "k10" sorts before
		// "k2". Both values of the flag must give this order.
		expected.sort(Comparator.nullsFirst(Comparator.comparing(Object::toString)));
		assertEquals(expected, values(util.sortDataSet(set(keys), "KEY", false)));
		assertEquals(expected, values(util.sortDataSet(set(keys), "KEY", true)));
	}

	@Test
	public void sortsSetsInOneOrder() {
		Object plain = new Object();
		// compareTo returns -1 for anything but itself, so this object claims to be smaller than
		// everything; it must come first whatever the input order.
		Comparable<Object> lenient = new Comparable<Object>() {
			public int compareTo(Object other) {
				return other == this ? 0 : -1;
			}
		};
		List<Object> expected = Arrays.asList(lenient, plain);
		assertEquals(expected, util.sortSet(new LinkedHashSet<Object>(Arrays.asList(plain, lenient))));
		assertEquals(expected, util.sortSet(new LinkedHashSet<Object>(Arrays.asList(lenient, plain)), false));
		// The numeric-looking strings are expected in numeric order ahead of the letters, and "b"
		// before "C", so letters are ordered without regard to case.
		assertEquals(Arrays.asList("1.000001", "1.0000015", "1.000002", "b", "C"),
				util.sortSet(new LinkedHashSet<String>(Arrays.asList("C", "1.000002", "b", "1.000001", "1.0000015"))));
		// With false, "2" comes before "10", so numbers compare by value, and "1a", which is not a
		// number, goes after them.
		assertEquals(Arrays.asList("2", "10", "1a"), util.sortSet(new LinkedHashSet<String>(Arrays.asList("10", "2", "1a")), false));
	}
}
