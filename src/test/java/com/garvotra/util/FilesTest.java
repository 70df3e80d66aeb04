/*
 * Tests the file helpers of GeneralUtility (zipping, unzipping and copying) inside a JUnit
 * temporary folder.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvotra.scraper.ScrapingSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("Files"));

	/**
	 * Writes the text as UTF-8 to a named file in the temporary folder, replacing any file of that
	 * name.
	 */
	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void zipReplacesArchiveAndUnzips() throws Exception {
		File zip = new File(folder.getRoot(), "out.zip");
		util.zipFile(zip, write("old.txt", "old"));
		// The second zip call, with false, must replace the archive, so unzipping yields only
		// a.txt and b.txt, in the order they were given.
		util.zipFiles(zip, new File[] { write("a.txt", "alpha"), write("b.txt", "beta") }, false);
		File[] files = util.unzipFile(zip, folder.newFolder("unzipped"));
		assertEquals(2, files.length);
		assertEquals("alpha", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
		assertEquals("b.txt", files[1].getName());
	}

	@Test
	public void copyReplacesLongerTarget() throws Exception {
		// The target starts out longer than the source, so a copy that did not truncate would
		// leave old bytes after "short".
		File target = write("target.txt", "a much longer old content");
		assertTrue(util.copyFile(write("source.txt", "short"), target));
		assertEquals("short", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
	}

	@Test
	public void copiesToFileWithoutParent() throws Exception {
		// A relative name has no parent folder, and the copy must still work. The nano time keeps
		// the name unique, and the finally block removes the file from the working directory.
		File target = new File("copied-" + System.nanoTime() + ".tmp");
		try {
			assertTrue(util.copyFile(write("source.txt", "text"), target));
			assertEquals("text", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
		} finally {
			target.delete();
		}
	}
}
