/*
 * Shows candidates' scores as animated horizontal bars, ranked from highest to lowest percent, in
 * one of three modes picked by the score type extra. The personal mode reads scores from the local
 * database. The end-of-session mode first saves the rated speeches from the intent and marks their
 * session done, then reads the database the same way. The global mode fetches scores on a
 * background thread and draws them on the UI thread. Every mode that gets scores ends in
 * createViews, which wires the header's share action, inflates one row per score and starts the
 * bar animation.
 */
package com.solrevia.prez.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrevia.prez.R;
import com.solrevia.prez.bean.Score;
import com.solrevia.prez.bean.Session;
import com.solrevia.prez.bean.Speech;
import com.solrevia.prez.data.ContentManager;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.data.ScoreUtils;
import com.solrevia.prez.util.Constants;
import com.solrevia.prez.util.NoInternetConnectionException;
import com.solrevia.prez.util.ServerResponseException;
import com.solrevia.prez.view.HeaderView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScoreActivity extends Activity  {

	/** Constants **/
	public static final int GLOBAL_SCORE_TYPE = 123;
	public static final int END_SESSION_SCORE_TYPE = 389;
	public static final int PERSONAL_SCORE_TYPE = 456;
	/**
	 * Bar colors by rank, darkest for the first row; rows past the eighth reuse the last color.
	 */
	public static final String[] colors = {
		"#0b3d0b",
		"#105c10",
		"#198e19",
		"#1ca31c",
		"#1eab1e",
		
		"#37ac37",
		"#52ac52",
		"#8aac8a",
		
	};
	public static final String INTENT_SCORE_TYPE = "score_type";
	public static final String INTENT_SPEECHES = "speeches";
	

	/** UI **/
	private LinearLayout content;
	private HeaderView headerView;
	/**
	 * The pattern keeps at most one decimal, so 33.333 prints as "33.3" and 50.0 as "50".
	 */
	private DecimalFormat df = new DecimalFormat("#.#");
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		
		content = (LinearLayout) findViewById(R.id.content);
		headerView = (HeaderView) findViewById(R.id.header);
		
		// The extra must be one of the three type constants; any other value matches no case and
		// leaves the screen without scores.
		int type = getIntent().getExtras().getInt(INTENT_SCORE_TYPE);
		
		switch (type) {
			case PERSONAL_SCORE_TYPE:
				headerView.setTitle(getString(R.string.home_stats));
				
				int count = DBManager.getInstance(this).getSessionsDoneCount();
				
				// The generic title set just above is replaced here: there are separate strings
				// for zero and one done session, and otherwise a formatted string that carries the
				// count.
				if (count == 0) headerView.setTitle(getString(R.string.home_stats_zero));
				else if (count == 1) headerView.setTitle(getString(R.string.home_stats_one));
				else headerView.setTitle(String.format(getString(R.string.home_stats_other, count)));
				setScore();
				
				break;
			case END_SESSION_SCORE_TYPE:
				headerView.setTitle(getString(R.string.home_stats));
				
				// The list arrives as parcelable extras from the rating screen; the code below
				// needs it non-empty, because the session is taken from its first element.
				final ArrayList<Speech> speeches = getIntent().getExtras().getParcelableArrayList(INTENT_SPEECHES);
				
				//save speeches
				for (int i = 0; i < speeches.size(); i++) {
					DBManager.getInstance(this).updateSpeech(speeches.get(i));
				}
				
				//set session to done
				Session session = speeches.get(0).getSession();
				// The first speech's session stands for the whole list; it is stored as done
				// before counting, so the count below includes it.
				session.setDone(true);
				DBManager.getInstance(this).updateSession(session);
				
				int sessionsDoneCount = DBManager.getInstance(this).getSessionsDoneCount();
				if (sessionsDoneCount == 0) headerView.setTitle(getString(R.string.home_stats_zero));
				else if (sessionsDoneCount == 1) headerView.setTitle(getString(R.string.home_stats_one));
				else headerView.setTitle(String.format(getString(R.string.home_stats_other, sessionsDoneCount)));
				
				
				// The send runs on a plain thread to keep the network call off the UI thread; a
				// missing connection is swallowed and the local scores are shown anyway.
				new Thread() {
					@Override
					public void run () {
						try {
							ContentManager.getInstance(ScoreActivity.this).sendScores(speeches.get(0).getSession().getId());
						} catch (NoInternetConnectionException e) {
							
						}
					}
				}.start();
				
				// setScore reads the database after the speeches were updated above, so the new
				// ratings are included.
				setScore();
				
				break;
				
			case GLOBAL_SCORE_TYPE:
				headerView.setTitle(getString(R.string.home_globale_stats));
				// The request runs off the UI thread; the scores are drawn on it once they come back.
				new Thread() {
					@Override
					public void run () {
						try {
							final ArrayList<Score> scores = ContentManager.getInstance(ScoreActivity.this).getGlobaleScore();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The sessions count for the title is read from the first
									// score as the server returned it, before sorting; an empty
									// list keeps the generic title.
									if (!scores.isEmpty() && scores.get(0) != null) headerView.setTitle(String.format(getString(R.string.home_globale_stats_played), scores.get(0).getSessionsCount()));
									Collections.sort(scores, new ComparatorScore());
									createViews(scores);
								}
							});
							
						} catch (NoInternetConnectionException e) {
							// On either failure the error is only logged, and no rows are drawn.
							Log.e(Constants.LOG_TAG, "getGlobaleScore NoInternetConnectionException", e);
						} catch (ServerResponseException e) {
							Log.e(Constants.LOG_TAG, "getGlobaleScore ServerResponseException", e);
						}
					}
				}.start();
				break;
		}
		
	}
	
	
	
	
	
	
	
	/** Utils **/
	
	private void setScore() {
		// Starts as an empty list so that, if both reads below fail, the screen draws no rows.
		ArrayList<Score> scores = new ArrayList<Score>();
		try {
			scores = DBManager.getInstance(this).getScores();
		} catch (IllegalStateException e) {
			// A first IllegalStateException from the database read is retried once; a second one
			// is only logged.
			try {
				scores = DBManager.getInstance(this).getScores();
			} catch (IllegalStateException e2) {
				Log.e(Constants.LOG_TAG, "DBManager.getInstance(this).getScores()", e2);
			}
		}
		
		// Percents are computed before sorting, because the comparator, the bars and the share
		// text all read getPercent.
		ScoreUtils.computePercent(scores);
		
		Collections.sort(scores, new ComparatorScore());
		createViews(scores);
	}
	
	private void createViews(ArrayList<Score> scores) {
		// share runs first so the header's share action holds the same scores that are drawn.
		share(scores);
		
		TextView nameTextView;
		ProgressBar scoreProgressBar;
				
		
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < scores.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.list_item_score, null);
        	
			// Get all the resources
            nameTextView = (TextView) v.findViewById(R.id.name_textView);
            scoreProgressBar = (ProgressBar) v.findViewById(R.id.score_progressBar);
            
            // Default round rect shape
            float[] roundedCornerRadius = { 5, 5, 5, 5, 5, 5, 5, 5 };
            ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCornerRadius, null, null));
            // With eight colors, row index 10 is clamped to index 7, the palest color.
            String s = (i > colors.length - 1) ? colors[colors.length - 1] : colors[i];
            pgDrawable.getPaint().setColor(Color.parseColor(s));
    
            // Wrapping the rounded rectangle in a horizontal ClipDrawable anchored left makes the
            // bar reveal from the left in proportion to the progress level.
            ClipDrawable progress = new ClipDrawable(pgDrawable,
                    Gravity.LEFT, ClipDrawable.HORIZONTAL);
            scoreProgressBar.setProgressDrawable(progress);
            scoreProgressBar.setBackgroundDrawable(null);
            
            Score score = scores.get(i);
            nameTextView.setText(score.getCandidate().getFirstName() + '\n' + score.getCandidate().getLastName());
            
            // Rows are appended in sorted order, and views keeps the same order, so animateScores
            // can pair views.get(i) with scores.get(i).
            content.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            views.add(v);
            
		}
		
		animateScores(scores, views);
	}
	
	private void animateScores(final ArrayList<Score> scores, final ArrayList<View> views) {
		// maxPercent is the highest percent truncated to int (42.7 gives 42); it sets both the
		// number of animation ticks and the value that maps to a full bar.
		final int maxPercent;
		int currentMaxPercent = 0;
		for (int i = 0; i < scores.size(); i++) {
			if (currentMaxPercent < scores.get(i).getPercent()) {
				currentMaxPercent = (int) scores.get(i).getPercent();
			}
		}
		maxPercent = currentMaxPercent;
		
		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The one-second pause lets the rows appear before the bars start growing.
					Thread.sleep(1 * 1000);
				} catch (InterruptedException ex) {}
				
				// Each tick is 80 ms apart, so maxPercent 42 takes about 3.4 s; with maxPercent 0
				// the loop never runs and the division in onProgressUpdate is never reached.
				for (int i = 0; i < maxPercent; i++) {
					try {
						Thread.sleep(80);
						publishProgress();
					} catch (InterruptedException ex) {}	
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				for (int i = 0; i < views.size(); i++) {
					Score score = scores.get(i);
					
					// Get all views
					View v = views.get(i);
		            ProgressBar scoreProgressBar = (ProgressBar) v.findViewById(R.id.score_progressBar);
		            score.updateProgress();
		            // Scaling by maxPercent makes the leading score fill the bar: with maxPercent
		            // 40, a progress of 10 sets 10*100/40 = 25.
		            scoreProgressBar.setProgress((score.getProgress()*100)/(maxPercent));
		            
		            // Define pourcentage TextView text
		            if (score.getProgress() < (int) score.getPercent()) ((TextView) v.findViewById(R.id.percent_textView)).setText(score.getProgress() + "%");
		            else ((TextView) v.findViewById(R.id.percent_textView)).setText(df.format(score.getPercent()) + "%");
				}
			}
			
		}.execute();
		
	}
	
	private void share (ArrayList<Score> scores) {
		// The list is copied and sorted again, so the text runs from highest to lowest percent
		// without reordering the caller's list.
		ArrayList<Score> scoresList = new ArrayList<Score>();
		scoresList.addAll(scores);
		Collections.sort(scoresList, new ComparatorScore());
		
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getString(R.string.share_start_text));
		
		for (int i = 0; i < scoresList.size(); i++) {
			Score s = scoresList.get(i);
			// Each line is the first name, last name, " : " and the one-decimal percent, ending in
			// a newline.
			stringBuilder.append(s.getCandidate().getFirstName() + " " + s.getCandidate().getLastName() + " : " + df.format(s.getPercent()) + "%" + "\n");
		}
		
		// The text is built once here; the click only sends it as plain text through an
		// ACTION_SEND chooser.
		headerView.setAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    		sharingIntent.setType("text/plain");
	    		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	    		sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, getString(R.string.app_name));
	    		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, stringBuilder.toString());
	    		startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
			}
		});
	}
	
	
	
	
	
	/** COMPARATOR **/
	
	class ComparatorScore implements Comparator<Score> {
		/**
		 * Inverts the Double comparison so higher percents sort first, for example 60.0 before
		 * 40.0; equal percents compare as 0.
		 */
		public int compare (Score s1, Score s2) {
			return (Double.valueOf(s1.getPercent()).compareTo(Double.valueOf(s2.getPercent())) == 1 ? -1 : (Double.valueOf(s1.getPercent()).compareTo(Double.valueOf(s2.getPercent())) == -1 ? 1 : 0));
		}
	}
	
	class ComparatorScoreAlphabetically implements Comparator<Score> {
		public int compare (Score s1, Score s2) {
			// Orders by last name only, using String.compareTo, so upper and lower case affect the
			// order.
			return s1.getCandidate().getLastName().compareTo(s2.getCandidate().getLastName()); 
		}
	}
	
}
