/*
 * Checks GeneralUtility's version checks, run mode and edition queries, breakpoints, random pauses
 * and picks, image rescaling and interpolation. Tests change the static run mode and edition in
 * Settings, so resetSettings restores the defaults after each.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvotra.Settings;
import com.garvotra.scraper.ScrapingSession;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

public class SystemTest {
	private final ScrapingSession session = new ScrapingSession("System");
	private final GeneralUtility util = new GeneralUtility(session);

	/**
	 * Otherwise a changed mode or edition would leak into whichever test JUnit runs next.
	 */
	@After
	public void resetSettings() {
		Settings.setRunMode(Settings.RUN_MODE_COMMAND_LINE);
		Settings.setEdition(0);
	}

	private List<String> lines(String resource) {
		InputStream in = getClass().getResourceAsStream(resource);
		// The \A delimiter makes the whole resource one token; splitting on an optional CR before
		// LF handles both line-ending styles.
		return Arrays.asList(new Scanner(in, "UTF-8").useDelimiter("\\A").next().split("\\r?\\n"));
	}

	@Test
	public void checksRequiredVersion() throws Exception {
		assertEquals("Version: 4.0.0\n", Output.of(() -> GlobalUtilitySettings.main(new String[0])));
		assertEquals("4.0.0", GeneralUtility.getVersion());
		util.requireJar("3.9.9.9");
		util.requireVersion("4.0");
		util.requireVersion(3, 12, 0);
		for (String newer : new String[] { "4.0.0.1", "4.1" }) {
			try {
				util.requireVersion(newer);
				fail(newer);
			} catch (ClassNotFoundException e) {
				// required version is newer
			}
		}
	}

	@Test
	public void reportsModesAndEditions() {
		assertTrue(util.isCommandLineMode());
		assertTrue(util.isBasicEdition());
		Settings.setRunMode(Settings.RUN_MODE_WORKBENCH);
		Settings.setEdition(2);
		assertTrue(util.isWorkbenchMode());
		assertFalse(util.isServerMode());
		// Edition checks are exact: Enterprise does not also count as Professional.
		assertTrue(util.isEnterpriseEdition());
		assertFalse(util.isProfessionalEdition());
		String out = Output.of(() -> util.logGarvoTraInformation());
		assertTrue(out.contains("Utility version : 4.0.0"));
		assertTrue(out.contains("Java Version : " + System.getProperty("java.version")));
		assertNull(session.getVariable(" Utility version"));
	}

	@Test
	public void stopsAtBreakpointsOnlyInWorkbench() {
		assertTrue(Output.of(() -> util.breakpoint("here")).contains("skipped in command line mode: here"));
		Settings.setRunMode(Settings.RUN_MODE_WORKBENCH);
		assertTrue(Output.of(() -> util.breakpoint("here")).contains("skipped in Basic Edition"));
		Settings.setEdition(1);
		assertTrue(Output.of(() -> util.breakpoint("here")).contains("Breakpoint message: here"));
		util.setBreakpoints(false);
		assertTrue(Output.of(() -> util.breakpoint(null)).contains("Breakpoint skipped - Message: Null message given"));
		// No assertion: it passes as long as the call returns without throwing.
		util.waitForBreakpoint();
	}

	@Test
	public void pausesAndPicksUserAgentsAndReferrers() {
		long start = System.currentTimeMillis();
		assertTrue(Output.of(() -> util.randomPause(60, 80)).contains("Pausing for: "));
		// Only the lower bound of the pause is checked, since scheduling can overshoot 80 ms.
		assertTrue(System.currentTimeMillis() - start >= 60);
		assertTrue(lines("/resources/user_agents.txt").contains(util.getRandomUserAgent()));
		assertTrue(lines("/resources/referrer_list.txt").contains(util.getRandomReferrer()));
	}

	@Test
	public void rescalesImagesAndInterpolates() {
		BufferedImage scaled = util.rescaleImage(new BufferedImage(1000, 900, BufferedImage.TYPE_INT_RGB), 500, 200);
		// Fitting 1000x900 into 500x200 keeps the aspect ratio: the height bound gives scale
		// 200/900, and 1000 × 200/900 ≈ 222.
		assertEquals(222, scaled.getWidth());
		assertEquals(200, scaled.getHeight());
		assertEquals(400, util.rescaleImage(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), 400, 400).getWidth());
		assertNull(util.rescaleImage(null, 10, 10));
		// 150 is 100 + 5/10 × (200 - 100); x = 20 gives 300, so the range is extrapolated, and an
		// empty range 3..3 is expected to give 200.
		assertEquals(150.0, util.linear(5, 0, 10, 100, 200), 0.0001);
		assertEquals(300.0, util.linear(20, 0, 10, 100, 200), 0.0001);
		assertEquals(200.0, util.linear(5, 3, 3, 100, 200), 0.0001);
	}
}
