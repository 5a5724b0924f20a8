/*
 * Pairs a candidate with its raw score, its percentage share, a session count and an animated
 * progress value. Repeated calls to updateProgress move progress toward the percent.
 */
package com.solrevia.prez.bean;

public class Score {
	private Candidate candidate;
	private int score;
	private double percent;
	private int sessionsCount;
	/** The animated bar's value, stepped by updateProgress up to the whole percent. */
	private int progress;

	public Candidate getCandidate() {
		return candidate;
	}

	public void setCandidate(Candidate candidate) {
		this.candidate = candidate;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public int getSessionsCount() {
		return sessionsCount;
	}

	public void setSessionsCount(int sessionsCount) {
		this.sessionsCount = sessionsCount;
	}

	public int getProgress() {
		return progress;
	}

	public void updateProgress() {
		// The cast truncates, so a percent of 30.26 stops progress at 30. Each call adds at most
		// 1, and a zero or negative percent never moves it.
		if (progress < (int) percent) progress++;
	}
}
