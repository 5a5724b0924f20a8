/*
 * Splash screen that, on a background thread, gets or refreshes the user id from the server, keeps
 * the local candidate and session tables in line with the counts the server reports, and sends
 * scores for finished sessions that are not yet synchronized. doInBackground turns every outcome
 * into one of three marker strings. onPostExecute then branches on that marker on the UI thread.
 * Success opens HomeActivity. A network or server failure still opens HomeActivity with a toast
 * when both local tables hold rows; otherwise it shows a blocking dialog built in onCreateDialog.
 * The progress bar is hidden only on the failure paths.
 */
package com.solrevia.prez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solrevia.prez.R;
import com.solrevia.prez.bean.Candidate;
import com.solrevia.prez.bean.Session;
import com.solrevia.prez.bean.Start;
import com.solrevia.prez.data.ContentManager;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.data.SettingsManager;
import com.solrevia.prez.util.NoInternetConnectionException;
import com.solrevia.prez.util.ServerResponseException;

import java.util.ArrayList;

public class StartActivity extends Activity {
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to differ from
	 * each other.
	 */
	private final static int DIALOG_CONNECTION_ERROR = 1278;
	private final static int DIALOG_SERVER_ERROR = 7890;
	
	/**
	 * Result markers returned by the background task. onPostExecute compares them with equals, so
	 * any other string would fall through every branch without navigating.
	 */
	private static String NO_ERROR = "no_error";
	private static String CONNECTION_ERROR = "connection_error";
	private static String SERVER_ERROR = "server_error";
	
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for a 32-bit RGBA window surface before the layout is inflated.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		setContentView(R.layout.activity_splash);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Network and database work runs off the UI thread. The anonymous task reaches the
		// activity through StartActivity.this until it finishes.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				
				
				/* get running informations */
				Start start;
				try {
					// A null user id from settings makes start() query without one. The id the
					// server returns is stored just below, so later launches send it.
					start = ContentManager.getInstance(StartActivity.this).start(SettingsManager.getInstance(StartActivity.this).getUserId());
				} catch (NoInternetConnectionException e) {
					return CONNECTION_ERROR;
				} catch (ServerResponseException e) {
					return SERVER_ERROR;
				}
				SettingsManager.getInstance(StartActivity.this).setUserId(start.getUserid());
				
				/* check candidate list */
				ArrayList<Candidate> candidates = DBManager.getInstance(StartActivity.this).getCandidates();
				// Only counts are compared. A server list with the same number of candidates is
				// not fetched again. Example: 12 local rows with nbcandidates 13 triggers a full
				// reload, and so does an empty table with nbcandidates 0.
				if(candidates.size() == 0 || candidates.size() != start.getNbCandidates()) { // if no candidates or if candidates have been added or deleted and the list needs to be updated
					// get candidates
					try {
						candidates = ContentManager.getInstance(StartActivity.this).getCandidates();
					} catch (NoInternetConnectionException e) {
						return CONNECTION_ERROR;
					} catch (ServerResponseException e) {
						return SERVER_ERROR;
					}
					
					// delete and add new candidates in the DB
					DBManager.getInstance(StartActivity.this).deleteCandidates();
					DBManager.getInstance(StartActivity.this).deleteSessions();
					DBManager.getInstance(StartActivity.this).deleteSpeeches();
					DBManager.getInstance(StartActivity.this).insertCandidates(candidates);
				}
				
				
				/* check sessions list */
				ArrayList<Session> sessions = DBManager.getInstance(StartActivity.this).getSessions();
				// Same count rule as for candidates, but here the existing rows are not deleted
				// before insertSessions runs.
				if(sessions.size() == 0 || sessions.size() != start.getNbSessions()) { // if no session or if sessions have been added or deleted and the list needs to be updated
					// get sessions
					try {
						sessions = ContentManager.getInstance(StartActivity.this).getSessions();
					} catch (NoInternetConnectionException e) {
						return CONNECTION_ERROR;
					} catch (ServerResponseException e) {
						return SERVER_ERROR;
					}
					
					// add sessions in the DB
					DBManager.getInstance(StartActivity.this).insertSessions(sessions);
				}
				
				
				/* check sessions in local DB and send scores if internet connection is available */
				for(int p = 0; p < sessions.size(); p++) {
					Session session = sessions.get(p);
					// Only finished sessions whose scores were never confirmed are sent.
					// sendScores marks the session as synced itself when the server answers with
					// success.
					if(session.isDone() && !session.isSync()) {
						try {
							// sendScores declares only NoInternetConnectionException, so a
							// server-side failure cannot abort startup from this loop.
							ContentManager.getInstance(StartActivity.this).sendScores(session.getId());
						} catch (NoInternetConnectionException e) {
							// no internet connection, the scores stay unsynchronized
						}
					}
				}
				
				return NO_ERROR;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				if(CONNECTION_ERROR.equals(result)) {
					progressBar.setVisibility(View.GONE);
					
					// Falls back to cached data only when both tables are non-empty. These
					// database reads run on the UI thread.
					if(DBManager.getInstance(StartActivity.this).getSessions().size() > 0 && DBManager.getInstance(StartActivity.this).getCandidates().size() > 0) {
						Toast.makeText(StartActivity.this, getString(R.string.error_connection_start_update), Toast.LENGTH_LONG).show();
						
						/* continue */
						startActivity(new Intent(StartActivity.this, HomeActivity.class));
						finish();
						
					} else {
						// Without cached data the activity stays on the splash screen behind a
						// dialog, and the task is not started again.
						showDialog(DIALOG_CONNECTION_ERROR);
					}
					
				} else if(SERVER_ERROR.equals(result)) {
					progressBar.setVisibility(View.GONE);
					
					if(DBManager.getInstance(StartActivity.this).getSessions().size() > 0 && DBManager.getInstance(StartActivity.this).getCandidates().size() > 0) {
						Toast.makeText(StartActivity.this, getString(R.string.error_connection_server), Toast.LENGTH_LONG).show();
						
						/* continue */
						startActivity(new Intent(StartActivity.this, HomeActivity.class));
						finish();
						
					} else {
						showDialog(DIALOG_SERVER_ERROR);
					}
					
				} else if(NO_ERROR.equals(result)) {
					// finish removes the splash screen from the back stack, so pressing Back in
					// HomeActivity does not return here.
					startActivity(new Intent(StartActivity.this, HomeActivity.class));
					finish();
				}
				
			}
			
		};
		task.execute();
	}

	/**
	 * Builds the dialogs requested through showDialog. The framework calls this once per id and
	 * reuses the created dialog on later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (id) {
		case DIALOG_CONNECTION_ERROR:
			// The dialog cannot be dismissed with Back or an outside touch, so OK is the only way
			// out. OK only cancels the dialog and leaves this activity on screen.
			builder.setMessage(getString(R.string.error_connection_start)).setCancelable(false).setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		
		case DIALOG_SERVER_ERROR:
			builder.setMessage(getString(R.string.error_connection_server)).setCancelable(false).setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;

		default:
			// Unknown ids return null, so no dialog is shown for them.
			dialog = null;
			break;
		}
		
		return dialog;
	}
	
}
