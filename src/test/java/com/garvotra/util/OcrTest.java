/*
 * Tests performOCR on a captcha-like image of black text on white drawn in memory. The image is
 * read from a file and from a file URL, and with the character set limited.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garvotra.scraper.ScrapingSession;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OcrTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("OCR"));

	private File captcha() throws Exception {
		// A 600 by 150 canvas with 64-point antialiased sans-serif text gives large glyphs for
		// recognition.
		BufferedImage image = new BufferedImage(600, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 600, 150);
		graphics.setColor(Color.BLACK);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 64));
		graphics.drawString("Hello 12345", 40, 100);
		graphics.dispose();
		File file = new File(folder.getRoot(), "captcha.png");
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void readsTextFromFileAndURL() throws Exception {
		assertEquals("Hello 12345", util.performOCR(captcha()));
		// No TIFF copy of the image may be left beside the source file after recognition.
		assertFalse(new File(folder.getRoot(), "captcha.tif").exists());
		// Reading the same image through a file: URL must give the same text.
		assertEquals("Hello 12345", util.performOCR(captcha().toURI().toString()));
	}

	@Test
	public void limitsCharacters() throws Exception {
		// OCR_NUMBERS keeps only digits and OCR_LETTERS only letters, so "Hello 12345" yields
		// 12345 and Hello; trim removes the leftover space.
		assertEquals("12345", util.performOCR(captcha(), GeneralUtility.OCR_NUMBERS).trim());
		assertEquals("Hello", util.performOCR(captcha(), GeneralUtility.OCR_LETTERS).trim());
	}
}
