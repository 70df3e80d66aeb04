/*
 * Exercises the background task pool of GeneralUtility. Tasks are queued with runInBackground, and
 * waitForBackgroundThreads blocks until they finish. The thread limit can be raised or lowered
 * while tasks are running, and idle workers must end afterward.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvotra.scraper.ScrapingSession;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class BackgroundTest {
	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("Background"));

	@Test
	public void runsTasksAndWaitsForThem() throws Exception {
		// Four tasks add 1 through 4, so the expected total after waiting is 10.
		final AtomicInteger sum = new AtomicInteger();
		// Holds a thread that ran a task, so the test can later check that the pool thread ends.
		final AtomicReference<Thread> worker = new AtomicReference<Thread>();
		for (int i = 1; i <= 4; i++) {
			final int add = i;
			util.runInBackground(new Runnable() {
				public void run() {
					worker.set(Thread.currentThread());
					sum.addAndGet(add);
				}
			});
		}
		util.waitForBackgroundThreads();
		util.syncVariable(sum);
		assertEquals(10, sum.get());
		assertEquals(0, util.getActiveThreadsCount());
		// Idle pool threads end, so a script's JVM can exit.
		worker.get().join(2000);
		// The join gives the idle thread up to two seconds to end before isAlive is checked.
		assertFalse(worker.get().isAlive());
	}

	@Test
	public void raisesAndLowersThreadLimit() throws Exception {
		// The limit is raised to 10 first so that all ten blocking tasks can start at once; with a
		// lower limit the await on started would time out.
		util.setMaxNumberOfBackgroundThreads(10);
		final CountDownLatch started = new CountDownLatch(10);
		final CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < 10; i++) {
			util.runInBackground(new Runnable() {
				public void run() {
					started.countDown();
					try {
						// Each task blocks on release, so all ten stay current while the task list
						// is counted, and the five-second cap keeps a stuck run from hanging.
						release.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// ends the task
					}
				}
			});
		}
		assertTrue(started.await(5, TimeUnit.SECONDS));
		assertEquals(10, util.getCurrentBackgroundTasks().size());
		// Release comes before the limit drops to 2, so waitForBackgroundThreads is not left
		// waiting on blocked tasks while the pool shrinks.
		release.countDown();
		util.setMaxNumberOfBackgroundThreads(2);
		util.waitForBackgroundThreads();
	}
}
