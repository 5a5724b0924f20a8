/*
 * Holds a user id with counts of sessions and candidates, as plain fields with no checks.
 */
package com.solrevia.prez.bean;

public class Start {
	private String userid;
	private int nbSessions;
	private int nbCandidates;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getNbSessions() {
		return nbSessions;
	}

	public void setNbSessions(int nbSessions) {
		this.nbSessions = nbSessions;
	}

	public int getNbCandidates() {
		return nbCandidates;
	}

	public void setNbCandidates(int nbCandidates) {
		this.nbCandidates = nbCandidates;
	}
}
