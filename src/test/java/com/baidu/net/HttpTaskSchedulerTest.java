/*
 * Tests HttpTaskScheduler against a local HttpServer on a free loopback port: /echo answers at
 * once with the request's query, while /slow holds its handler thread until the release latch
 * opens. The first test checks that a request's body reaches its listener's onFinish. The second
 * sets concurrency to 2 and fills both slots with /slow requests, so later requests queue; it then
 * cancels a waiting task and a running one. Stopping the server opens the latch first, so any
 * blocked /slow handler returns.
 */
package com.baidu.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskSchedulerTest {

	private HttpServer server;
	/**
	 * One-shot gate shared by every /slow exchange; JUnit builds a new test object per test
	 * method, so each test starts with it closed.
	 */
	private CountDownLatch release = new CountDownLatch(1);
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back once the server is
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			// The raw query is echoed, so "/echo?a=1" answers "echo:a=1"; a request without a
			// query would get "echo:null".
			byte[] body = ("echo:" + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/slow", exchange -> {
			try {
				// After 10 seconds the handler answers anyway, so a request left blocked here
				// cannot hold a thread for longer than that.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// A cached pool gives each blocked /slow exchange its own thread; without it, held
		// handlers would stall the server and /echo could not answer.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// The latch is opened before stopping, so handlers still waiting in /slow finish instead
		// of sitting out their 10 seconds.
		release.countDown();
		server.stop(0);
	}

	private static class Get extends RequestAdapter {
		final String url;
		Get(String url) { this.url = url; }
		@Override
		public HttpUriRequest getHttpUriRequest() { return new HttpGet(url); }
	}

	/**
	 * onFinish, onException and onTimeout each open the latch, so a waiting test wakes on any
	 * outcome; onCancel only sets the flag.
	 */
	private static class Recorder implements ITaskListener {
		final CountDownLatch finished = new CountDownLatch(1);
		final AtomicReference<String> body = new AtomicReference<String>();
		volatile boolean cancelled;
		public void onUpdate(RequestAdapter r, HttpResponse h, byte[] b) {}
		public void onStart(RequestAdapter r) {}
		public void onFinish(RequestAdapter r, HttpResponse response) {
			try {
				body.set(EntityUtils.toString(response.getEntity()));
			} catch (Exception e) {
				// A failure to read the body is stored as text, so the test's equality check fails
				// and shows the error.
				body.set(e.toString());
			}
			finished.countDown();
		}
		public void onException(RequestAdapter r, Exception e) { finished.countDown(); }
		public void onTimeout(RequestAdapter r) { finished.countDown(); }
		public void onCancel(RequestAdapter r) { cancelled = true; }
	}

	@Test
	public void asyncRequestReachesListenerFinish() throws Exception {
		NetContext context = new NetContext(RuntimeEnvironment.getApplication());
		Get get = new Get(base + "/echo?a=1");
		Recorder recorder = new Recorder();
		get.addTaskListener(recorder);
		assertTrue(context.getTaskScheduler().asyncConnect(get));
		assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
		assertEquals("echo:a=1", recorder.body.get());
	}

	@Test
	public void limitQueuesThenPromotesAndCancelRemoves() throws Exception {
		NetContext context = new NetContext(RuntimeEnvironment.getApplication());
		// Two slots: the two /slow requests take both, which forces the /echo requests to wait.
		context.getConfigManager().setConcurrentCount(2);
		HttpTaskScheduler scheduler = context.getTaskScheduler();
		Get first = new Get(base + "/slow"), second = new Get(base + "/slow");
		Get third = new Get(base + "/echo?n=3"), fourth = new Get(base + "/echo?n=4");
		Recorder thirdDone = new Recorder(), firstRec = new Recorder();
		third.addTaskListener(thirdDone);
		first.addTaskListener(firstRec);
		assertTrue(scheduler.asyncConnect(first));
		assertTrue(scheduler.asyncConnect(second));
		assertTrue(scheduler.asyncConnect(third));
		assertTrue(scheduler.asyncConnect(fourth));
		// first and second run and stay blocked, while third and fourth wait in order.
		assertEquals(2, scheduler.getRunningRequestAdapters().size());
		assertEquals(2, scheduler.getWaitingRequestAdapters().size());

		// a waiting task leaves the queue without running
		assertTrue(scheduler.cancel(fourth));
		assertEquals(1, scheduler.getWaitingRequestAdapters().size());
		// cancelling a running one frees its slot for the head of the queue
		assertTrue(scheduler.cancel(first));
		// The flag is checked right after cancel returns, so onCancel must already have run by
		// then.
		assertTrue(firstRec.cancelled);
		// second is still blocked, so third can only run in the slot that cancelling first freed.
		assertTrue(thirdDone.finished.await(10, TimeUnit.SECONDS));
		assertEquals("echo:n=3", thirdDone.body.get());
		assertEquals(0, scheduler.getWaitingRequestAdapters().size());
		// fourth has already left the queue, so a second cancel finds nothing and returns false.
		assertFalse(scheduler.cancel(fourth));
	}
}
