/*
 * Checks two data rules under Robolectric. ScoreUtils.computePercent turns raw scores into shares
 * of their total. DBManager keeps stored done flags and ratings when rows are inserted again, and
 * sums ratings per candidate.
 */
package com.solrevia.prez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrevia.prez.bean.Score;
import com.solrevia.prez.bean.Session;
import com.solrevia.prez.bean.Speech;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.data.ScoreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the score screens rest on: the shares, and what the store keeps. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	@Test
	public void computePercentGivesEachScoreItsShareOfTheTotalOrZero() {
		Score three = new Score();
		three.setScore(3);
		Score one = new Score();
		one.setScore(1);
		// Scores 3 and 1 total 4, so the shares are 3/4 = 75 and 1/4 = 25. The method writes each
		// Score's percent in place.
		ScoreUtils.computePercent(new ArrayList<Score>(Arrays.asList(three, one)));
		assertEquals(75, three.getPercent(), 0.001);
		assertEquals(25, one.getPercent(), 0.001);
		// No votes yet: every share is 0, not NaN.
		Score none = new Score();
		ScoreUtils.computePercent(new ArrayList<Score>(Arrays.asList(none, new Score())));
		assertEquals(0, none.getPercent(), 0.001);
	}

	@Test
	public void aReimportKeepsFlagsAndScoresAndScoresSumByCandidate() throws Exception {
		// Clears the managers' static instances, so this test's DBManager is built against this
		// test's application.
		Fixtures.reset();
		Context context = RuntimeEnvironment.getApplication();
		Fixtures.store(context);
		DBManager db = DBManager.getInstance(context);
		// Inserts s1 again as a bare Session with done false. The done flag stored by
		// Fixtures.store must survive this.
		db.insertSessions(new ArrayList<Session>(Collections.singletonList(new Session("s1"))));
		assertTrue(db.getSession("s1").isDone());
		// Speech b comes in again rated 0, and its stored rating of 2 must remain. The test
		// expects b at index 1, after a.
		db.insertSpeeches(new ArrayList<Speech>(Collections.singletonList(Fixtures.speech("b", "s1", "2", 0))));
		assertEquals(2, db.getSpeeches("s1").get(1).getScore());

		Map<String, Integer> sums = new HashMap<String, Integer>();
		for (Score score : db.getScores()) sums.put(score.getCandidate().getLastName(), score.getScore());
		// Candidate 1 has only speech a, rated 1. Candidate 2 has b and c, rated 2 + 1 = 3.
		assertEquals(Map.of("Dumont", 1, "Ferrand", 3), sums);
	}
}
