/*
 * Drives the screens that only read local data. Each test starts from reset managers and the
 * Fixtures.store data: two candidates, s1 done with three rated speeches, and s2 not done. Clicks
 * go to real views, and the intents they would start are read from the Robolectric shadow. So no
 * second screen runs unless a test builds it from that intent, as the candidate test does.
 */
package com.solrevia.prez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevia.prez.activity.CandidateActivity;
import com.solrevia.prez.activity.CandidatsListActivity;
import com.solrevia.prez.activity.HomeActivity;
import com.solrevia.prez.activity.ScoreActivity;
import com.solrevia.prez.activity.SessionsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that read what is stored: home, sessions list, candidates, personal scores. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.reset();
		// Every test sees the same stored data, so counts such as "2 sessions, 1 jouée" follow
		// from it.
		Fixtures.store(RuntimeEnvironment.getApplication());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void homeButtonsOpenTheirScreensAndTheActionShowsTheDescription() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// Each row holds a button id, its target screen and the expected score_type extra. That
		// extra is 456 for personal scores, 123 for global, and 0 where none is put, which is
		// getIntExtra's default.
		Object[][] buttons = {{R.id.start_button, SessionsListActivity.class, 0}, {R.id.stats_button, ScoreActivity.class, 456},
				{R.id.global_stats_button, ScoreActivity.class, 123}, {R.id.candidats_button, CandidatsListActivity.class, 0}};
		for (Object[] button : buttons) {
			home.findViewById((Integer) button[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only its own click's intent.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
			assertEquals(button[2], next.getIntExtra("score_type", 0));
		}
		home.findViewById(R.id.action).performClick();
		assertEquals(home.getString(R.string.description), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sessionsListCountsSessionsAndOpensOnlyTheOnesNotDone() {
		SessionsListActivity list = Robolectric.setupActivity(SessionsListActivity.class);
		// Two sessions are stored and one of them, s1, is done.
		assertEquals("2 sessions, 1 jouée", text(list, R.id.title_textView));
		ListView listView = list.findViewById(R.id.listview);
		View done = listView.getAdapter().getView(0, null, listView);
		// A done session is drawn grey with its arrow hidden, and clicking it starts nothing.
		assertEquals(Color.parseColor("#9c9a9c"), ((TextView) done.findViewById(R.id.title_textview)).getCurrentTextColor());
		assertEquals(View.GONE, done.findViewById(R.id.arrow).getVisibility());
		listView.performItemClick(done, 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		View open = listView.getAdapter().getView(1, null, listView);
		assertEquals("Session s2", ((TextView) open.findViewById(R.id.title_textview)).getText().toString());
		listView.performItemClick(open, 1, 1);
		// s2 is not done, so clicking it opens a session screen keyed by session_id.
		assertEquals("s2", shadowOf(list).getNextStartedActivity().getStringExtra("session_id"));
	}

	@Test
	public void candidatesListOpensACandidateWhosePanelsSwitchAndLinkOpens() {
		CandidatsListActivity list = Robolectric.setupActivity(CandidatsListActivity.class);
		ListView listView = list.findViewById(R.id.listview);
		assertEquals(2, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("Hugo Ferrand", ((TextView) row.findViewById(R.id.title_textview)).getText().toString());
		// The icon gets a background; the test checks only that one is present.
		assertNotNull(row.findViewById(R.id.icon).getBackground());
		listView.performItemClick(row, 1, 1);

		Intent intent = shadowOf(list).getNextStartedActivity();
		// The candidate screen is built from the exact intent the list started.
		CandidateActivity candidate = Robolectric.buildActivity(CandidateActivity.class, intent).setup().get();
		assertEquals("Hugo Ferrand", text(candidate, R.id.name_textView));
		assertEquals("Parti Ferrand", text(candidate, R.id.party_textView));
		assertEquals("Biographie de Hugo", text(candidate, R.id.description_textView));
		assertNotNull(candidate.findViewById(R.id.portrait_imageView).getBackground());
		WebView webView = candidate.findViewById(R.id.webview);
		// The web view loads the Twitter link when the screen is created, before any button is
		// clicked.
		assertEquals("https://twitter.example/bayrou", shadowOf(webView).getLastLoadedUrl());
		candidate.findViewById(R.id.twitter_button).performClick();
		assertEquals(View.VISIBLE, webView.getVisibility());
		// The Twitter and Wikipedia buttons swap between showing the web view and showing the
		// description text.
		assertEquals(View.GONE, candidate.findViewById(R.id.description_textView).getVisibility());
		candidate.findViewById(R.id.wikipedia_button).performClick();
		assertEquals(View.GONE, webView.getVisibility());
		candidate.findViewById(R.id.wikipedia_link_button).performClick();
		Intent view = shadowOf(candidate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link button hands the Wikipedia URL to an outside viewer through ACTION_VIEW.
		assertEquals("https://wiki.example/Ferrand", view.getDataString());
	}

	@Test
	public void personalScoresShowEachSharesHighestFirstAndShareThem() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra("score_type", 456);
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
		// Only s1 is done, so the title counts one session, in the singular.
		assertEquals("Mes affinités (1 session jouée)", text(score, R.id.title_textView));
		LinearLayout content = score.findViewById(R.id.content);
		assertEquals(2, content.getChildCount());
		// Ferrand's 3 of the 4 rating points beat Dumont's 1, so he comes first.
		assertEquals("Hugo\nFerrand", ((TextView) content.getChildAt(0).findViewById(R.id.name_textView)).getText().toString());
		score.findViewById(R.id.action).performClick();
		Intent chooser = shadowOf(score).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text lists each candidate as "first last : percent", highest first. The
		// shares 3/4 and 1/4 show as 75% and 25%, with no decimal.
		assertEquals(score.getString(R.string.share_start_text) + "Hugo Ferrand : 75%\nClaire Dumont : 25%\n", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
