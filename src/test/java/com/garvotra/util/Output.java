package com.garvotra.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Collects what the engine stand-in prints while part of a test runs. */
final class Output {
	private Output() {
	}

	static String of(Runnable run) {
		PrintStream original = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		// System.out is restored in finally, so a failing task does not leave output captured.
		try {
			run.run();
		} finally {
			System.setOut(original);
		}
		return bytes.toString();
	}
}
