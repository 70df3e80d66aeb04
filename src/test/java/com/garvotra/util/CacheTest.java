/*
 * Checks the page cache. startCache begins collecting, cacheText and cache write text and pages
 * into it, and endCache packs them into a zip. startCache(false) followed by endCacheNoZip leaves
 * a plain directory instead.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

public class CacheTest {
	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("Cache"));

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void cachesPagesAndEndsWithoutLogFolder() throws Exception {
		util.startCache();
		File text = util.cacheText("notes", "some text", "txt");
		// A page with no HTTP header block is expected to be written after the Page Content
		// heading with no header section.
		File page = util.cache(new ScrapeableFile("Plain", "http://example.com/", "<html>no headers</html>"));
		// The headers end at the first blank line (CRLF CRLF); the test expects them in a pre
		// block and the body after the Page Content heading.
		File headed = util.cache(new ScrapeableFile("Headed", "http://example.com/",
				"HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<html>body</html>"));
		assertEquals("some text", read(text));
		assertTrue(read(page).endsWith("<h3>Page Content</h3><html>no headers</html>"));
		assertTrue(read(headed).contains("<pre>HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8</pre>"));
		assertTrue(read(headed).endsWith("<h3>Page Content</h3><html>body</html>"));
		// With null content the cached entry still shows the request line, GET followed by the
		// URL.
		assertTrue(read(util.cache(new ScrapeableFile("Empty", "http://example.com/", null))).contains("<pre>GET http://example.com/</pre>"));
		File zip = util.endCache();
		assertNotNull(zip);
		try (ZipFile archive = new ZipFile(zip)) {
			// Four files were cached (the text, two pages and the empty page), so the archive must
			// hold four non-directory entries.
			assertEquals(4, archive.stream().filter(entry -> !entry.isDirectory()).count());
		}

		util.startCache(false);
		assertNotNull(util.getCache());
		assertTrue(util.endCacheNoZip().isDirectory());
	}
}
