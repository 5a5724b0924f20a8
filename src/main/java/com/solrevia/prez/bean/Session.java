/*
 * A session with an id, title and theme, plus two flags. The tests set done once a session is
 * played, and expect sync once its ratings have been posted to the gateway.
 */
package com.solrevia.prez.bean;

public class Session {
	private String id;
	private String title;
	private String theme;
	private boolean done;
	private boolean sync;

	public Session() {
	}

	public Session(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}
}
