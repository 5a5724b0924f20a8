/*
 * Runs the app's network paths against Fixtures.Gateway with canned JSON. It checks both what the
 * screens and database end up holding and the exact requests sent. Each test starts from reset
 * managers and a fresh gateway bound to prez.base_url, and tearDown stops that gateway so the port
 * is free again. Background work is awaited with Fixtures.waitFor or a short sleep, and requests()
 * lists the calls in arrival order.
 */
package com.solrevia.prez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrevia.prez.activity.HomeActivity;
import com.solrevia.prez.activity.ScoreActivity;
import com.solrevia.prez.activity.SessionActivity;
import com.solrevia.prez.bean.Session;
import com.solrevia.prez.bean.Speech;
import com.solrevia.prez.data.ContentManager;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.data.SettingsManager;
import com.solrevia.prez.util.ServerResponseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the gateway: launch, playing a session, its end, the global scores. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
	/**
	 * The bare success reply, enough for endpoints whose result the app does not read, such as
	 * /scores.
	 */
	private static final String OK = "{\"success\":\"1\"}";
	private Context context;
	private Fixtures.Gateway gateway;

	@Before
	public void setUp() throws Exception {
		Fixtures.reset();
		context = RuntimeEnvironment.getApplication();
		gateway = new Fixtures.Gateway();
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	private static String result(String result) {
		// Wraps a JSON value as a successful gateway reply; for example, result("[]") gives
		// {"success":"1","result":[]}.
		return "{\"success\":\"1\",\"result\":" + result + "}";
	}

	/** Starts the launcher and returns the screen it opens once its work is done, or null. */
	private Intent launch() throws Exception {
		// Null when the launcher stays on its own screen, as it does when it shows an error
		// dialog.
		return shadowOf(Fixtures.launch()).getNextStartedActivity();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void launchStoresTheUserCandidatesAndSessionsThenSendsUnsyncedScores() throws Exception {
		// The first launch has no stored user id, so /start is expected without a query, followed
		// by the candidates and sessions calls.
		gateway.answers.put("/start", result("{\"userid\":\"u1\",\"nbsessions\":2,\"nbcandidates\":1}"));
		gateway.answers.put("/candidates", result("[{\"id\":\"1\",\"firstname\":\"Claire\",\"lastname\":\"Dumont\",\"party\":\"P\","
				+ "\"biography\":\"B\",\"slug\":\"joly\",\"twitter\":\"t\",\"wikipedia\":\"w\"}]"));
		gateway.answers.put("/sessions", result("[{\"id\":\"s1\",\"name\":\"Session 1\",\"theme_name\":\"Emploi\"},"
				+ "{\"id\":\"s2\",\"name\":\"Session 2\",\"theme_name\":\"Climat\"}]"));
		gateway.answers.put("/scores", OK);
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("u1", SettingsManager.getInstance(context).getUserId());
		DBManager db = DBManager.getInstance(context);
		assertEquals("Dumont", db.getCandidates().get(0).getLastName());
		assertEquals("Climat", db.getSessions().get(1).getTheme());
		// The first launch makes no POST /scores, because no session is done yet.
		assertEquals(Arrays.asList("GET /start", "GET /candidates", "GET /sessions"), gateway.requests());

		// Plays s1 locally: speech a is inserted at 0 and rated 4, and the session is marked done
		// but not synced.
		db.insertSpeeches(new ArrayList<Speech>(Collections.singletonList(Fixtures.speech("a", "s1", "1", 0))));
		db.updateSpeech(Fixtures.speech("a", "s1", "1", 4));
		Session played = db.getSession("s1");
		played.setDone(true);
		db.updateSession(played);
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
		// The first launch made requests 0 to 2, so indices 3 and 4 belong to this launch. It
		// passes the stored user id and posts s1's ratings.
		assertEquals(Arrays.asList("GET /start?userid=u1",
				"POST /scores {\"userid\":\"u1\",\"sessionid\":\"s1\",\"scores\":[{\"speechid\":\"a\",\"noteslider\":4}]}"),
				gateway.requests().subList(3, 5));
		// The accepted post is what sets sync on s1.
		assertTrue(db.getSession("s1").isSync());
	}

	@Test
	public void launchFallsBackOnStoredDataElseShowsTheErrorDialog() throws Exception {
		// The gateway answers "success":"0" to everything.
		assertNull(launch());
		// With the network up but every reply failing, the launcher shows the server error and
		// opens no screen.
		assertEquals(context.getString(R.string.error_connection_server), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Fixtures.disconnect(context);
		// Offline with nothing stored, the message becomes error_connection_start instead.
		assertNull(launch());
		assertEquals(context.getString(R.string.error_connection_start), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Fixtures.store(context);
		// Still offline, but with data now stored, the launch goes on to HomeActivity and only
		// warns with a toast.
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(context.getString(R.string.error_connection_start_update), ShadowToast.getTextOfLatestToast());
	}

	private SessionActivity play(String sessionId) throws Exception {
		Intent intent = new Intent(context, SessionActivity.class).putExtra("session_id", sessionId);
		SessionActivity session = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
		// A hidden progress bar means the speeches are loaded, whether from the gateway or the
		// database.
		Fixtures.waitFor(() -> session.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return session;
	}

	@Test
	public void aSessionIsFetchedOnceAndRatedSpeechBySpeechUpToItsScores() throws Exception {
		Fixtures.store(context);
		// Two speeches for s2, so the title counts 1/2 and then 2/2.
		gateway.answers.put("/sessions/id/s2", result("{\"speeches\":[{\"id\":\"d\",\"text\":\"Premier\",\"candidate_id\":\"1\",\"session_id\":\"s2\"},"
				+ "{\"id\":\"e\",\"text\":\"Second\",\"candidate_id\":\"2\",\"session_id\":\"s2\"}]}"));
		SessionActivity session = play("s2");
		assertEquals("Discours 1/2", text(session.getWindow().getDecorView(), R.id.title_textView));
		assertEquals("\"Premier\"", text(session.getWindow().getDecorView(), R.id.speech_textView));
		SeekBar seekBar = session.findViewById(R.id.seekBar);
		seekBar.setProgress(4);
		// Moving the seek bar to 4 switches the label to the matching consentement string.
		assertEquals(context.getString(R.string.consentement_4), text(session.getWindow().getDecorView(), R.id.consentement_textView));
		session.findViewById(R.id.validate_button).performClick();
		assertEquals("Discours 2/2", text(session.getWindow().getDecorView(), R.id.title_textView));
		// The seek bar is back at 2 for the second speech rather than left at the previous 4.
		assertEquals(2, seekBar.getProgress());
		seekBar.setProgress(0);
		session.findViewById(R.id.validate_button).performClick();
		// Validating the last speech opens ScoreActivity in end-of-session mode, carrying the
		// rated speeches in order.
		Intent score = shadowOf(session).getNextStartedActivity();
		assertEquals(ScoreActivity.END_SESSION_SCORE_TYPE, score.getIntExtra(ScoreActivity.INTENT_SCORE_TYPE, 0));
		ArrayList<Speech> rated = score.getParcelableArrayListExtra(ScoreActivity.INTENT_SPEECHES);
		assertEquals(Arrays.asList(4, 0), Arrays.asList(rated.get(0).getScore(), rated.get(1).getScore()));

		// The second time the speeches come from the database.
		assertEquals("\"Premier\"", text(play("s2").getWindow().getDecorView(), R.id.speech_textView));
		// The whole log holds only one request, because the second play read s2's speeches from
		// the database.
		assertEquals(Collections.singletonList("GET /sessions/id/s2"), gateway.requests());

		Fixtures.disconnect(context);
		// s3 is neither stored nor reachable offline, so the speeches error shows. Its neutral
		// button closes the activity.
		SessionActivity offline = play("s3");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.error_connection_speeches), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Fixtures.waitFor(offline::isFinishing);
	}

	@Test
	public void theEndOfASessionStoresItsRatingsAndPostsThem() throws Exception {
		Fixtures.store(context);
		// A stored user id lets the end screen post its ratings without calling /start.
		SettingsManager.getInstance(context).setUserId("u1");
		gateway.answers.put("/scores", OK);
		DBManager db = DBManager.getInstance(context);
		// d is stored unrated and then arrives rated 4 through the intent, the way SessionActivity
		// sends it.
		db.insertSpeeches(new ArrayList<Speech>(Collections.singletonList(Fixtures.speech("d", "s2", "1", 0))));
		ArrayList<Speech> rated = new ArrayList<Speech>(Collections.singletonList(Fixtures.speech("d", "s2", "1", 4)));
		Intent intent = new Intent(context, ScoreActivity.class).putExtra(ScoreActivity.INTENT_SCORE_TYPE, ScoreActivity.END_SESSION_SCORE_TYPE)
				.putParcelableArrayListExtra(ScoreActivity.INTENT_SPEECHES, rated);
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
		// s1 was already done and this screen marks s2 done, hence 2 sessions played.
		assertEquals("Mes affinités (2 sessions jouées)", text(score.getWindow().getDecorView(), R.id.title_textView));
		// Dumont now totals 1 + 4 = 5 against Ferrand's 2 + 1 = 3, so she is the first row.
		assertEquals("Claire\nDumont", text(((LinearLayout) score.findViewById(R.id.content)).getChildAt(0), R.id.name_textView));

		Fixtures.waitFor(() -> !gateway.requests().isEmpty());
		Thread.sleep(500); // the send marks the session synced once the gateway has answered
		// The post carries the user id, the session id and one entry per speech with its rating
		// under noteslider.
		assertEquals("POST /scores {\"userid\":\"u1\",\"sessionid\":\"s2\",\"scores\":[{\"speechid\":\"d\",\"noteslider\":4}]}", gateway.requests().get(0));
		assertEquals(4, db.getSpeeches("s2").get(0).getScore());
		assertTrue(db.getSession("s2").isDone());
		assertTrue(db.getSession("s2").isSync());
	}

	@Test
	public void globalScoresShowEveryonesSharesHighestFirstWithTheSessionsPlayed() throws Exception {
		// The gateway sends the scores already as shares, and sessions_count feeds the title.
		gateway.answers.put("/all-scores", "{\"success\":\"1\",\"sessions_count\":7,\"result\":[{\"firstname\":\"Claire\",\"lastname\":\"Dumont\","
				+ "\"score\":10.5},{\"firstname\":\"Hugo\",\"lastname\":\"Ferrand\",\"score\":30.26}]}");
		Intent intent = new Intent(context, ScoreActivity.class).putExtra(ScoreActivity.INTENT_SCORE_TYPE, ScoreActivity.GLOBAL_SCORE_TYPE);
		// A one-second delay on every answer lets the next assertion see the screen before any
		// data arrives.
		gateway.delay = 1000;
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
		LinearLayout content = score.findViewById(R.id.content);
		// The screen shows before the gateway answers: the request is not made on the UI thread.
		assertEquals(0, content.getChildCount());
		Fixtures.waitFor(() -> content.getChildCount() == 2);
		assertEquals("Affinités de tous (7 sessions jouées)", text(score.getWindow().getDecorView(), R.id.title_textView));
		// Ferrand's 30.26 outranks Dumont's 10.5, so he is the first row.
		assertEquals("Hugo\nFerrand", text(content.getChildAt(0), R.id.name_textView));
		// Waits for the animated label to finish; 30.26 shows with one decimal as 30.3%.
		Fixtures.waitFor(() -> "30.3%".equals(text(content.getChildAt(0), R.id.percent_textView)));
		assertEquals(100, ((ProgressBar) content.getChildAt(0).findViewById(R.id.score_progressBar)).getProgress());
		assertEquals("10.5%", text(content.getChildAt(1), R.id.percent_textView));
	}

	@Test(expected = ServerResponseException.class)
	public void anAnswerThatIsNotTheGatewaysJsonIsAServerError() throws Exception {
		gateway.answers.put("/candidates", "<html>Bad gateway</html>");
		// A reply that is not JSON makes getCandidates throw ServerResponseException.
		ContentManager.getInstance(context).getCandidates();
	}
}
