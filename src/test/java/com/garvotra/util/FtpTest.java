/*
 * Runs an Apache FtpServer on the loopback address with one user whose home directory is a
 * temporary folder, then checks ftpUpload and ftpDownload against it. startServer builds a new
 * server before each test, and stopServer stops it afterward.
 */
package com.garvotra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvotra.scraper.ScrapingSession;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("FTP"));
	private FtpServer server;
	private String address;

	@Before
	public void startServer() throws Exception {
		int port;
		// Binding port 0 makes the system pick a free port. The socket is then closed so the FTP
		// listener can bind that same number, though another process could take it in between.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(port);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName("scraper");
		user.setPassword("secret");
		user.setHomeDirectory(folder.newFolder("home").getAbsolutePath());
		// WritePermission lets the user store files; without it the upload would be refused.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		server = serverFactory.createServer();
		server.start();
		// The address is host:port, the form that ftpUpload and ftpDownload take as their first
		// argument.
		address = "127.0.0.1:" + port;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void uploadsAndDownloads() throws Exception {
		// The 10000 bytes cycle through every byte value, so a transfer that altered bytes such as
		// CR or LF would fail the array comparison.
		byte[] bytes = new byte[10000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		File local = folder.newFile("data.bin");
		Files.write(local.toPath(), bytes);
		// With the true flag, a successful upload is expected to delete the local file, as the
		// next assertion checks.
		assertTrue(util.ftpUpload(address, "scraper", "secret", local, "data.bin", true));
		assertFalse(local.exists());
		File back = util.ftpDownload(address, "scraper", "secret", "data.bin", new File(folder.getRoot(), "back.bin"));
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
	}

	@Test
	public void refusesWrongPassword() throws Exception {
		File local = folder.newFile("data.txt");
		// On a refused login, upload returns false and keeps the local file even though the delete
		// flag is set.
		assertFalse(util.ftpUpload(address, "scraper", "wrong", local, "data.txt", true));
		assertTrue(local.exists());
		// A failed download is reported by returning null rather than by throwing.
		assertNull(util.ftpDownload(address, "scraper", "wrong", "data.txt", new File(folder.getRoot(), "back.txt")));
	}
}
