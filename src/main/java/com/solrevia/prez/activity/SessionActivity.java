/*
 * Walks the user through rating every speech of one session, one at a time, on a five-step scale.
 * A background task loads the speeches: the local database is checked first, and only when it
 * holds none for the session id are they fetched from the server and inserted. The list shown is
 * always re-read from the database. Each press of the validate button stores the slider value on
 * the current speech and moves on; after the last speech the activity finishes and hands the rated
 * list to ScoreActivity. A failed fetch shows a dialog whose only button closes the activity.
 */
package com.solrevia.prez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrevia.prez.R;
import com.solrevia.prez.bean.Speech;
import com.solrevia.prez.data.ContentManager;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.util.NoInternetConnectionException;
import com.solrevia.prez.util.ServerResponseException;
import com.solrevia.prez.view.HeaderView;

import java.util.ArrayList;

public class SessionActivity extends Activity implements View.OnClickListener {

	/** CONSTANTS VALUES **/
	
	private final static int DIALOG_CONNECTION_ERROR = 1278;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final static int DIALOG_SERVER_ERROR = 7809;
	/**
	 * Result codes of the loading task, compared with equals in onPostExecute.
	 */
	private static String NO_ERROR = "no_error";
	private static String SERVER_ERROR = "server_error";
	private static String CONNECTION_ERROR = "connection_error";
	
	
	
	
	
	/** UI VALUES **/
	private LinearLayout content;
	private HeaderView headerView;
	private ProgressBar progressBar;
	private TextView speechTextview;
	private TextView consentementTextView;
	private SeekBar seekBar;
	private RelativeLayout validateButton;
	/**
	 * Labels for the five slider positions, indexed by the slider value 0 to 4 and filled from
	 * string resources in onCreate.
	 */
	public static String[] consentement;
	
	
	
	
	
	/** FIELDS VALUES **/
	private int currentSpeech = 0;
	private ArrayList<Speech> speeches;
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session);
		
		consentement = new String[] {
			getString(R.string.consentement_0),
			getString(R.string.consentement_1),
			getString(R.string.consentement_2),
			getString(R.string.consentement_3),
			getString(R.string.consentement_4)
		};
		
		headerView = (HeaderView) findViewById(R.id.header);
		content = (LinearLayout) findViewById(R.id.content);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		speechTextview = (TextView) findViewById(R.id.speech_textView);
		consentementTextView = (TextView) findViewById(R.id.consentement_textView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// A max of 4 gives five positions matching consentement, so progress always indexes the
		// array; 2 is the middle starting point.
		seekBar.setMax(4);
		seekBar.setProgress(2);
		consentementTextView.setText(consentement[2]);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				consentementTextView.setText(consentement[progress]);
			}
		});
		validateButton = (RelativeLayout) findViewById(R.id.validate_button);
		validateButton.setOnClickListener(this);
		validateButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch (View v, MotionEvent event) {
				// Lightens the button on press and greys it on release; returning false lets the
				// click still reach onClick.
				if (event.getAction() == MotionEvent.ACTION_DOWN) validateButton.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
				else if (event.getAction() == MotionEvent.ACTION_UP) validateButton.setBackgroundColor(Color.parseColor("#FFAAAAAA"));
				return false;
			}
		});
		
		// The id SessionsListActivity puts in when a session row is tapped.
		final String sessionId = getIntent().getExtras().getString(SessionsListActivity.SESSION_ID);
		
		new AsyncTask<Void, Void, String>() {
			
			// Stays null when the database already held speeches, which tells onPostExecute to
			// skip the insert.
			ArrayList<Speech> webSpeeches;
			
			@Override
			protected String doInBackground(Void... params) {
				// The database is read on the background thread; any saved speech for the session
				// skips the network.
				boolean isSpeechesSaved = DBManager.getInstance(SessionActivity.this).getSpeeches(sessionId).size() != 0;
				
				if (!isSpeechesSaved) {
					try {
						webSpeeches = ContentManager.getInstance(SessionActivity.this).getSpeeches(sessionId);
					} catch (NoInternetConnectionException e) {
						return CONNECTION_ERROR;
					} catch (ServerResponseException e) {
						return SERVER_ERROR;
					}
				}
				 
				return NO_ERROR;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// The spinner is hidden in every outcome, before either the error dialog or the
				// content appears.
				progressBar.setVisibility(View.GONE);
				
				if (CONNECTION_ERROR.equals(result)) {
					showDialog(DIALOG_CONNECTION_ERROR);
				} else if (SERVER_ERROR.equals(result)) {
					showDialog(DIALOG_SERVER_ERROR);
				} else if (NO_ERROR.equals(result)) {
					// Fetched speeches are inserted on the UI thread and then read back, so
					// speeches comes from the database on both paths.
					if (webSpeeches != null) DBManager.getInstance(SessionActivity.this).insertSpeeches(webSpeeches);
					
					speeches = DBManager.getInstance(SessionActivity.this).getSpeeches(sessionId);
					setSpeech();
					content.setVisibility(View.VISIBLE);
				}
				
				
			}
			
		}.execute();
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == validateButton.getId()) {
			
			// The score stored is the slider position, 0 to 4.
			speeches.get(currentSpeech).setScore(seekBar.getProgress());
			
			currentSpeech++;
			
			if (currentSpeech >= speeches.size()) {
				// The activity finishes so the score screen replaces it; the rated list travels as
				// parcelable extras, and ScoreActivity saves it.
				finish();
				Intent intent = new Intent(this, ScoreActivity.class);
				intent.putExtra(ScoreActivity.INTENT_SCORE_TYPE, ScoreActivity.END_SESSION_SCORE_TYPE);
				intent.putParcelableArrayListExtra(ScoreActivity.INTENT_SPEECHES, speeches);
				startActivity(intent);
			}
			else setSpeech();
		}
	}
	
	
	
	
	
	/** UTILS **/
	
	public void setSpeech() {
		// The title shows a one-based position: the second of five speeches passes 2 and 5 as
		// format arguments.
		headerView.setTitle(String.format(getString(R.string.title_session), currentSpeech + 1, speeches.size()));
		speechTextview.setText("\"" + speeches.get(currentSpeech).getText() + "\"");
		speechTextview.setMovementMethod(new ScrollingMovementMethod());
		// The same TextView is reused for every speech, so its scroll is reset, and the slider
		// goes back to the middle.
		speechTextview.scrollTo(0, 0);
		seekBar.setProgress(2);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case DIALOG_CONNECTION_ERROR:
				// Both dialogs cannot be cancelled, so OK, which finishes the activity, is the
				// only way out.
				builder.setMessage(getString(R.string.error_connection_speeches))
					.setCancelable(false)
					.setNeutralButton (getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SessionActivity.this.finish();
						}
					});
				alertDialog = builder.create();
				break;
			case DIALOG_SERVER_ERROR:
				builder.setMessage(getString(R.string.error_connection_server))
					.setCancelable(false)
					.setNeutralButton (getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SessionActivity.this.finish();
						}
					});
				alertDialog = builder.create();
				break;
			default:
				// Any other id yields no dialog.
				alertDialog = null;
				break;
		}
		return alertDialog;
	}
}
