/*
 * Tests use these helpers in a fixed order. reset runs first so no manager keeps an earlier test's
 * static state. Then the test seeds the database or starts a Gateway, drives activities, and polls
 * with waitFor until background work shows on screen. The sample candidates, sessions and speeches
 * reach the database through the same DBManager calls the screens make.
 */
package com.solrevia.prez;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.solrevia.prez.activity.StartActivity;

import com.solrevia.prez.bean.Candidate;
import com.solrevia.prez.bean.Session;
import com.solrevia.prez.bean.Speech;
import com.solrevia.prez.data.APIManager;
import com.solrevia.prez.data.ContentManager;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.data.SettingsManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helpers: a fresh app for each test, data stored as the app stores it, a wait for background
 * work, and a gateway in the JVM on the address that prez.base_url names.
 */
public class Fixtures {

	/** The app keeps its managers in statics, which outlive each test's application. */
	public static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] {APIManager.class, ContentManager.class, DBManager.class, SettingsManager.class}) {
			// Each listed class must declare a static field named instance, or getDeclaredField
			// throws NoSuchFieldException. Once it is nulled, SettingsManager.getInstance builds a
			// new instance on its next call.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// An animation left running by an earlier test must not hold this test's tasks back.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, about 10 seconds in all. Each round runs the
		// queued main-looper tasks so posted UI updates happen. The condition is checked once more
		// after the loop.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** Starts the launcher, StartActivity, and waits until its work is done. */
	public static StartActivity launch() throws InterruptedException {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// Either outcome ends the wait: the activity finishing, or its progress bar being gone. So
		// a launch that stops at an error dialog also returns.
		waitFor(() -> start.isFinishing() || start.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return start;
	}

	public static void disconnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the mobile and the wifi entries leaves the shadow with no network info, so
		// connectivity checks see no network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	public static Candidate candidate(String id, String first, String last, String slug) {
		Candidate c = new Candidate(id);
		c.setFirstName(first);
		c.setLastName(last);
		c.setPoliticalParty("Parti " + last);
		c.setDescription("Biographie de " + first);
		c.setSlug(slug);
		c.setTwitter("https://twitter.example/" + slug);
		c.setWikipedia("https://wiki.example/" + last);
		return c;
	}

	public static Speech speech(String id, String session, String candidate, int score) {
		Speech s = new Speech();
		s.setId(id);
		s.setText("Discours " + id);
		// The candidate and session carry only ids, the same shape a parcelled Speech arrives in.
		s.setSession(new Session(session));
		s.setCandidate(new Candidate(candidate));
		s.setScore(score);
		return s;
	}

	/**
	 * Candidates 1 and 2, session s1 done with speeches a (candidate 1, rated 1), b and c (candidate
	 * 2, rated 2 and 1), and session s2, as StartActivity, SessionActivity and ScoreActivity store them.
	 */
	public static void store(Context context) {
		DBManager db = DBManager.getInstance(context);
		ArrayList<Candidate> candidates = new ArrayList<Candidate>();
		candidates.add(candidate("1", "Claire", "Dumont", "joly"));
		candidates.add(candidate("2", "Hugo", "Ferrand", "bayrou"));
		db.insertCandidates(candidates);
		ArrayList<Session> sessions = new ArrayList<Session>();
		for (String id : new String[] {"s1", "s2"}) {
			Session s = new Session(id);
			s.setTitle("Session " + id);
			s.setTheme("Theme " + id);
			sessions.add(s);
		}
		db.insertSessions(sessions);
		ArrayList<Speech> speeches = new ArrayList<Speech>();
		speeches.add(speech("a", "s1", "1", 1));
		speeches.add(speech("b", "s1", "2", 2));
		speeches.add(speech("c", "s1", "2", 1));
		db.insertSpeeches(speeches);
		// Each speech is inserted first and then passed to updateSpeech, the same two steps
		// GatewayTest uses to record a rating.
		for (Speech s : speeches) db.updateSpeech(s);
		// Reads s1 back so that updateSession gets its stored title and theme along with done set
		// to true.
		Session done = db.getSession("s1");
		done.setDone(true);
		db.updateSession(done);
	}

	/**
	 * A gateway in the JVM: answers each path with the JSON set for it, else "success":"0", and keeps
	 * every request as "METHOD path?query body".
	 */
	public static class Gateway {
		public final Map<String, String> answers = new HashMap<String, String>();
		/** Milliseconds to wait before each answer. */
		public volatile long delay;
		private final List<String> requests = new ArrayList<String>();
		private final HttpServer server;

		public Gateway() throws Exception {
			// prez.base_url must be set as a system property, or URI.create is given null and
			// throws. Its host and port are where the server binds, and its path becomes the
			// context prefix.
			URI base = URI.create(System.getProperty("prez.base_url"));
			// A backlog of 0 lets HttpServer use the system default.
			server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
			final String prefix = base.getPath();
			server.createContext(prefix, exchange -> {
				String query = exchange.getRequestURI().getRawQuery();
				// Strips the base path, so with a base of /api a request for /api/start is logged
				// and looked up as /start.
				String path = exchange.getRequestURI().getPath().substring(prefix.length());
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The body is read in full before answering, so POST payloads can be logged.
				in.transferTo(body);
				// Inside the lambda, this is the Gateway, the same monitor requests() locks.
				// Handler threads and the test thread both touch the list.
				synchronized (this) {
					requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (body.size() == 0 ? "" : " " + body.toString(StandardCharsets.UTF_8)));
				}
				try {
					// delay holds the answer back, for example 1000 ms to show that a screen
					// renders before its data arrives. An interrupt only ends the wait early.
					Thread.sleep(delay);
				} catch (InterruptedException e) {}
				// Paths with no answer set get a success 0 reply, so the app sees a failed call
				// rather than an HTTP error.
				String answer = answers.getOrDefault(path, "{\"success\":\"0\"}");
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				// The length is the UTF-8 byte count, not the character count, since one character
				// can take several bytes.
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
		}

		public synchronized List<String> requests() {
			// Returns a copy, so callers can read or subList it while handler threads keep
			// appending.
			return new ArrayList<String>(requests);
		}

		public void stop() {
			// Stops at once with no grace period. tearDown calls this so the next test can bind
			// the same port.
			server.stop(0);
		}
	}
}
