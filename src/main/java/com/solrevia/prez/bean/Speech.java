/*
 * One speech with its text, its rating and its linked candidate and session, flattened into a
 * parcel so it can pass between screens. The receiver gets new Candidate and Session objects that
 * hold only ids, so names and titles must be looked up elsewhere.
 */
package com.solrevia.prez.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A speech travels with its text, its score and the ids of its candidate and session.
 */
public class Speech implements Parcelable {
	private String id;
	private String text;
	private int score;
	private Candidate candidate;
	private Session session;

	public Speech() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public Candidate getCandidate() {
		return candidate;
	}

	public void setCandidate(Candidate candidate) {
		this.candidate = candidate;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(text);
		dest.writeInt(score);
		// Candidate and session must both be set before parcelling, since only their ids are read
		// here.
		dest.writeString(candidate.getId());
		dest.writeString(session.getId());
	}

	public static final Parcelable.Creator<Speech> CREATOR = new Parcelable.Creator<Speech>() {
		public Speech createFromParcel(Parcel in) {
			Speech speech = new Speech();
			// Reads the values back in the exact order writeToParcel wrote them: id, text, score,
			// candidate id, session id.
			speech.setId(in.readString());
			speech.setText(in.readString());
			speech.setScore(in.readInt());
			speech.setCandidate(new Candidate(in.readString()));
			speech.setSession(new Session(in.readString()));
			return speech;
		}

		public Speech[] newArray(int size) {
			return new Speech[size];
		}
	};
}
