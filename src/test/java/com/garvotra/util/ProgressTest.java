/*
 * Tests ProgressBar nesting in GeneralUtility. A bar created while another exists counts as its
 * child, and the child's fraction adds to the parent's percent. It also covers auto bars and time
 * formatting.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.ProgressBar;

import org.junit.Test;

public class ProgressTest {
	private final ScrapingSession session = new ScrapingSession("Progress");
	private final GeneralUtility util = new GeneralUtility(session);

	@Test
	public void nestsProgressBars() {
		ProgressBar outer = util.createProgressBar("Outer", 10);
		ProgressBar inner = util.createProgressBar("Inner", 4);
		outer.setProgress(3);
		inner.setProgress(2);
		// Outer at 3 of 10, plus the inner bar at 2 of 4 (half a step), gives 3.5 of 10, or 35.0%.
		assertEquals("=== Outer: 35.0% (3.0 of 10.0) ===", util.getProgressBar(0).getLogDisplay()[0]);
		util.removeProgressBar(inner);
		// Removing the inner bar drops its share, leaving 3 of 10, or 30%.
		assertEquals(30.0, outer.getPercent(), 0.001);
		assertTrue(util.getWebProgress().contains("Outer"));
		// setSubProgress(1, 2) adds half a step again, bringing the total back to 35%.
		util.setSubProgress(1, 2);
		assertEquals(35.0, util.getProgress(), 0.001);
	}

	@Test
	public void keepsPercentAndTimeInRange() throws Exception {
		ProgressBar outer = util.createProgressBar("Outer");
		util.createProgressBar("Inner", 10).setProgress(5);
		outer.setProgress(2);
		// The outer bar here has no total, so its percent stays 0 even with progress set.
		assertEquals(0.0, outer.getPercent(), 0.001);

		outer.setPercent(150);
		// A percent above 100 must still produce a valid color, the one shown for a complete bar.
		assertTrue(outer.getWebDisplay().contains("rgb(100, 255, 125)"));

		GeneralUtility timed = new GeneralUtility(session);
		ProgressBar parent = timed.createProgressBar("Parent", 5);
		// The sleeps give the parent real elapsed time, and its remaining time must not go
		// negative once the child starts.
		Thread.sleep(100);
		parent.setProgress(5);
		ProgressBar child = timed.createProgressBar("Child", 10);
		Thread.sleep(2);
		child.setProgress(1);
		assertTrue(parent.getRemainingTime() >= 0);
	}

	@Test
	public void autoBarStaysBlankUntilItsVariableIsSet() {
		// The auto bar tracks LETTER over the values A, B and C, and shows nothing while the
		// variable is unset.
		util.addAutoProgressBar("LETTER", "A", "B", "C");
		util.logMonitoredVariables();
		assertEquals(0, util.getProgressBar().getLogDisplay().length);
		session.setVariable("LETTER", "B");
		// The title comes from the variable name, with only its first letter capitalized.
		assertEquals("Letter", util.getProgressBar().getTitle());
		// B is the second of three values, so one of three is done, giving 33.33%.
		assertTrue(util.getProgressBar().getLogDisplay()[0].startsWith("=== Letter: 33.33"));
	}

	@Test
	public void formatsNanoseconds() {
		// 1500020003 ns splits into 1 second, 500 ms, 20 µs and 3 ns. With false, the units below
		// a second are dropped, so 61 seconds prints as 1 minute, 1 second.
		assertEquals("1 second, 500 ms, 20 \u00b5s, 3 ns", util.calculateTimeFromNanoSeconds(1500020003L, true));
		assertEquals("1 minute, 1 second", util.calculateTimeFromNanoSeconds(61000000000L, false));
	}
}
