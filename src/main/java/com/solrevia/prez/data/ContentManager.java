/*
 * Turns server JSON into the app's bean objects and sends stored scores back. Every call goes
 * through APIManager.request and expects a top-level object whose success field is the string "1",
 * with the payload under result. Any other success value, or a missing or mistyped field, becomes
 * ServerResponseException. A missing connection surfaces as NoInternetConnectionException.
 * sendScores is the one method that also reads DBManager and SettingsManager: it builds the POST
 * body from a session's stored speeches and marks that session as synced only after the server
 * confirms.
 */
package com.solrevia.prez.data;

import android.content.Context;
import android.util.Log;

import com.solrevia.prez.bean.Candidate;
import com.solrevia.prez.bean.Score;
import com.solrevia.prez.bean.Session;
import com.solrevia.prez.bean.Speech;
import com.solrevia.prez.bean.Start;
import com.solrevia.prez.util.Constants;
import com.solrevia.prez.util.NoInternetConnectionException;
import com.solrevia.prez.util.ServerResponseException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentManager {
	private static ContentManager instance;
	private Context context;
	
	private ContentManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Stores the application context rather than the caller's, so the static singleton does not
	 * keep an activity alive.
	 */
	public static ContentManager getInstance(Context context) {
		if(instance == null)
			instance = new ContentManager(context.getApplicationContext());
		return instance;
	}
	

	
	/**
	 * Get information on the running 
	 * 
	 * @return Start
	 * @throws NoInternetConnectionException
	 * @throws ServerResponseException
	 */
	public Start start(String userId) throws NoInternetConnectionException, ServerResponseException {
		Start start = new Start();
		
		String query = null;
		// A null id asks without a user id; otherwise the id is appended as the userid query
		// parameter exactly as given, without URL encoding.
		if(userId == null) {
			query = "/start";
		} else {
			query = "/start?userid="+userId;
		}
		
		String response = APIManager.getInstance(context).request(query, APIManager.Method.GET, null);
		
		try {
			JSONObject fullObject = new JSONObject(response);
			
			if("1".equals(fullObject.getString("success"))) {
				
				JSONObject result = fullObject.getJSONObject("result");
				start.setUserid(result.getString("userid"));
				start.setNbSessions(result.getInt("nbsessions"));
				start.setNbCandidates(result.getInt("nbcandidates"));
				
			} else {
				// Thrown inside the try but not caught there, since the catch handles only
				// JSONException.
				throw new ServerResponseException();
			}
			
		}catch (JSONException e) {
			throw new ServerResponseException();
		}
		
		return start;
	}
	
	/**
	 * Get sessions
	 * 
	 * @return ArrayLis<Session>
	 * @throws NoInternetConnectionException
	 * @throws ServerResponseException
	 */
	public ArrayList<Session> getSessions() throws NoInternetConnectionException, ServerResponseException {
		ArrayList<Session> sessions = new ArrayList<Session>();
		
		String response = APIManager.getInstance(context).request("/sessions", APIManager.Method.GET, null);
		
		try {
			JSONObject fullObject = new JSONObject(response);
			
			if("1".equals(fullObject.getString("success"))) {
				
				// Only id, name and theme_name are copied; name goes into the title. Done and sync
				// state are not set here.
				JSONArray list = fullObject.getJSONArray("result");
				for(int p = 0; p < list.length(); p++) {
					JSONObject object = list.getJSONObject(p);
					
					Session session = new Session();
					session.setId(object.getString("id"));
					session.setTitle(object.getString("name"));
					session.setTheme(object.getString("theme_name"));

					sessions.add(session);
				}
				
			} else {
				throw new ServerResponseException();
			}
			
			return sessions;
			
		}catch (JSONException e) {
			throw new ServerResponseException();
		}
	}
	
	/**
	 * Get candidates
	 * 
	 * @return ArrayList<Candidate>
	 * @throws NoInternetConnectionException
	 * @throws ServerResponseException
	 */
	public ArrayList<Candidate> getCandidates() throws NoInternetConnectionException, ServerResponseException {
		
		ArrayList<Candidate> candidates = new ArrayList<Candidate>();
		
		String response = APIManager.getInstance(context).request("/candidates", APIManager.Method.GET, null);
		
		try {
			JSONObject fullObject = new JSONObject(response);
			
			if("1".equals(fullObject.getString("success"))) {
				
				// Every field is read with getString, so a single candidate missing any of these
				// keys fails the whole list with ServerResponseException.
				JSONArray list = fullObject.getJSONArray("result");
				for(int p = 0; p < list.length(); p++) {
					JSONObject object = list.getJSONObject(p);
					
					Candidate candidate = new Candidate();
					candidate.setId(object.getString("id"));
					candidate.setFirstName(object.getString("firstname"));
					candidate.setLastName(object.getString("lastname"));
					candidate.setPoliticalParty(object.getString("party"));
					candidate.setDescription(object.getString("biography"));
					candidate.setSlug(object.getString("slug"));
					candidate.setTwitter(object.getString("twitter"));
					candidate.setWikipedia(object.getString("wikipedia"));
					
					candidates.add(candidate);
				}
				
			} else {
				throw new ServerResponseException();
			}
			
			return candidates;
			
		} catch (JSONException e) {
			throw new ServerResponseException();
		}
	}
	
	/**
	 * Get speeches of a session
	 * 
	 * @param sessionId
	 * @return ArrayList<Speech>
	 * @throws NoInternetConnectionException
	 * @throws ServerResponseException
	 */
	public ArrayList<Speech> getSpeeches(String sessionId) throws NoInternetConnectionException, ServerResponseException {
		ArrayList<Speech> speeches = new ArrayList<Speech>();
		
		// Speeches come nested under result.speeches in the single-session response.
		String response = APIManager.getInstance(context).request("/sessions/id/"+sessionId, APIManager.Method.GET, null);
		
		try {
			JSONObject fullObject = new JSONObject(response);
			
			if("1".equals(fullObject.getString("success"))) {
				
				JSONArray list = fullObject.getJSONObject("result").getJSONArray("speeches");
				for(int p = 0; p < list.length(); p++) {
					JSONObject object = list.getJSONObject(p);
					
					Speech speech = new Speech();
					speech.setId(object.getString("id"));
					speech.setText(object.getString("text"));
					// The candidate and session attached to each speech carry only their ids.
					speech.setCandidate(new Candidate(object.getString("candidate_id")));
					speech.setSession(new Session(object.getString("session_id")));
					
					speeches.add(speech);
				}
				
			} else {
				throw new ServerResponseException();
			}
			
			return speeches;
			
		} catch (JSONException e) {
			throw new ServerResponseException();
		}
	}
	
	
	/**
	 * Send user's scores
	 * 
	 * @param sessionId
	 * @throws NoInternetConnectionException
	 */
	public void sendScores(String sessionId) throws NoInternetConnectionException {
		
		/* get scores */
		ArrayList<Speech> speeches;
		// A failed read is tried once more. If the second attempt also throws
		// IllegalStateException, the method returns without sending and the session stays
		// unsynced.
		try {
			speeches = DBManager.getInstance(context).getSpeeches(sessionId);
		} catch (IllegalStateException e) {
			try {
				speeches = DBManager.getInstance(context).getSpeeches(sessionId);
			} catch (IllegalStateException e1) {
				// nothing to do
				return;
			}
		}
		
		String response = "";
		
		/* build JSON string and send POST */
		try {
			// Body shape:
			// {"userid":...,"sessionid":...,"scores":[{"speechid":...,"noteslider":...}]}, with
			// one entry per stored speech in the order returned. Example: a session with two
			// stored speeches yields two score entries.
			JSONObject fullObject = new JSONObject();
			
			// Passing a null user id to put removes the key, so the body then has no userid field.
			fullObject.put("userid", SettingsManager.getInstance(context).getUserId());
			fullObject.put("sessionid", sessionId);
			
			JSONArray scores = new JSONArray();
			for(int p = 0; p < speeches.size(); p++) {
				JSONObject object = new JSONObject();
				
				object.put("speechid", speeches.get(p).getId());
				object.put("noteslider", speeches.get(p).getScore());
				
				scores.put(object);
			}
			
			fullObject.put("scores", scores);
			
			// NoInternetConnectionException from this call goes straight to the caller and leaves
			// the session untouched.
			response = APIManager.getInstance(context).request("/scores", APIManager.Method.POST, fullObject.toString());
		} catch (JSONException e) {
			// log
			Log.e(Constants.LOG_TAG,"sendScores() JSONException", e);
		}
		
		/* check response */
		try {
			// If building the body failed, response is still the empty string. Parsing it throws
			// JSONException, which is logged, and the session stays unsynced.
			JSONObject fullObject = new JSONObject(response);
			
			// Only an explicit success marks the session as synced. Any other answer, including an
			// APIManager error object, leaves it unsynced, so StartActivity sends it again on a
			// later launch.
			if("1".equals(fullObject.getString("success"))) {
				// set synchronized for the session
				Session session = DBManager.getInstance(context).getSession(sessionId);
				session.setSync(true);
				DBManager.getInstance(context).updateSession(session);
			}
		} catch (JSONException e) {
			// log
			Log.e(Constants.LOG_TAG,"sendScores() JSONException", e);
		}
	}
	
	
	/**
	 * Get globale scores
	 * 
	 * @return ArrayList<Score>
	 * @throws NoInternetConnectionException
	 * @throws ServerResponseException
	 */
	public ArrayList<Score> getGlobaleScore() throws NoInternetConnectionException, ServerResponseException {
		ArrayList<Score> result = new ArrayList<Score>();
		
		String response = APIManager.getInstance(context).request("/all-scores", APIManager.Method.GET, null);
		
		try {
			JSONObject fullObject = new JSONObject(response);
			
			if("1".equals(fullObject.getString("success"))) {
				JSONArray list = fullObject.getJSONArray("result");
				
				// sessions_count sits beside result at the top level and is optional. optInt gives
				// 0 when it is absent, and the same count is attached to every Score.
				int sessionsCount = fullObject.optInt("sessions_count");
				
				for(int p = 0; p < list.length(); p++) {
					JSONObject object = list.getJSONObject(p);

					Score score = new Score();
					Candidate candidate=  new Candidate();
					
					// Only first and last names are filled in; these candidates carry no id.
					candidate.setFirstName(object.getString("firstname"));
					candidate.setLastName(object.getString("lastname"));
				
					score.setCandidate(candidate);
					score.setPercent(object.getDouble("score"));
					score.setSessionsCount(sessionsCount);
					result.add(score);
				}
				
			} else {
				throw new ServerResponseException();
			}
						
		} catch (JSONException e) {
			// Unlike the other readers, this one logs the parse failure before turning it into
			// ServerResponseException.
			Log.e(Constants.LOG_TAG,"getGlobaleScore JSONException", e);
			throw new ServerResponseException();
		}
		
		
		return result;
	}
}
