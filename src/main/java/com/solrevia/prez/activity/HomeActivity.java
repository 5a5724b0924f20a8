/*
 * Home screen with four buttons that each start another screen, plus a header action that shows
 * the app description in a dialog. The four buttons share one click handler, onClick, which tells
 * them apart by view id. The two stats buttons open the same ScoreActivity and differ only in the
 * score type extra they send.
 */
package com.solrevia.prez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solrevia.prez.R;
import com.solrevia.prez.view.HeaderView;

public class HomeActivity extends Activity implements View.OnClickListener{
	private HeaderView header;
	private Button startButton;
	private Button statsButton;
	private Button globalStatsButton;
	private Button candidatsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		header = (HeaderView) findViewById(R.id.header);
		
		// The header icon and its listener are set through HeaderView's own methods.
		header.setActionImageView(R.drawable.ic_menu_notifications);
		header.setAction(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
				// setCancelable(false) blocks the back key and taps outside the dialog, so the OK
				// button is the only way to close it.
				builder.setMessage(getString(R.string.description))
				       .setCancelable(false)
				       .setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
		    }
		});
		
		startButton = (Button) findViewById(R.id.start_button);
		startButton.setOnClickListener(this);

		statsButton = (Button) findViewById(R.id.stats_button);
		statsButton.setOnClickListener(this);
		
		globalStatsButton = (Button) findViewById(R.id.global_stats_button);
		globalStatsButton.setOnClickListener(this);
		
		candidatsButton = (Button) findViewById(R.id.candidats_button);
		candidatsButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Matching by id relies on the four buttons having distinct ids in the layout; a view that
		// matches none of them falls through with no action.
		if (v.getId() == startButton.getId()) {
			startActivity(new Intent(this, SessionsListActivity.class));
		} else if (v.getId() == candidatsButton.getId()) {
			startActivity(new Intent(this, CandidatsListActivity.class));
		} else if (v.getId() == statsButton.getId()){
			Intent intent = new Intent(this, ScoreActivity.class);
			// Both stats buttons open ScoreActivity, and only the INTENT_SCORE_TYPE value differs:
			// personal here, global in the next branch.
			intent.putExtra(ScoreActivity.INTENT_SCORE_TYPE, ScoreActivity.PERSONAL_SCORE_TYPE);
			startActivity(intent);
		} else if (v.getId() == globalStatsButton.getId()){
			Intent intent = new Intent(this, ScoreActivity.class);
			intent.putExtra(ScoreActivity.INTENT_SCORE_TYPE, ScoreActivity.GLOBAL_SCORE_TYPE);
			startActivity(intent);
		}
	}
}
