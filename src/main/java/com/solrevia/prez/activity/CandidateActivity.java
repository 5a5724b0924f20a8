/*
 * Shows one candidate passed in through the launching Intent, filling in name, party, description
 * and two images, and switching between a description panel and an in-app web page. onCreate looks
 * up every view and wires the two tab buttons to menuClick. It then sets up the WebView before
 * setData loads the candidate's URL into it. The isWikipedia flag is the state that menuClick
 * reads and flips, so that styling and visibility change only on an actual switch between tabs.
 */
package com.solrevia.prez.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevia.prez.R;
import com.solrevia.prez.bean.Candidate;

public class CandidateActivity extends Activity {
	
	/**
	 * Read from the "candidate" extra, whose key must match the one CandidatsListActivity puts; it
	 * is null when the extra is absent, and setData then leaves every view at its layout defaults.
	 */
	private Candidate candidate;
	private ImageView partyImageView;
	private ImageView portraitImageView;
	private ImageButton twitter;
	private ImageButton wikipedia;
	private WebView webview;
	
	private TextView nameTextView;
	private TextView partyTextView;
	private TextView wikipediaLinkTextView;
	private TextView descriptionTextView;
	
	/**
	 * Starts true, so the description panel counts as the one showing, and a first tap on the
	 * Wikipedia button changes nothing.
	 */
	private boolean isWikipedia = true;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_candidate);
		 candidate = getIntent().getParcelableExtra("candidate");
		 
		 nameTextView = (TextView) findViewById(R.id.name_textView);
		 partyTextView = (TextView) findViewById(R.id.party_textView);
		 wikipediaLinkTextView = (TextView) findViewById(R.id.wikipedia_link_button);
		 descriptionTextView = (TextView) findViewById(R.id.description_textView);
		 
		 webview = (WebView) findViewById(R.id.webview);
		 portraitImageView = (ImageView) findViewById(R.id.portrait_imageView);
		 partyImageView = (ImageView) findViewById(R.id.party_imageView);
		 
		 wikipedia = (ImageButton) findViewById(R.id.wikipedia_button);
		 wikipedia.setOnClickListener(new View.OnClickListener() {	
			 public void onClick(View v) {
				 menuClick(true);
		     }
		 });
		 
		 twitter = (ImageButton) findViewById(R.id.twitter_button);
		 twitter.setOnClickListener(new View.OnClickListener() {	
			 public void onClick(View v) {
				 menuClick(false);
		     }
		 });

		 // Must run before setData, which starts loading into the WebView, so that the user agent
		 // and JavaScript settings already apply to that first request.
		 initWebView();
		 setData();
	}
	
	private void initWebView() {
		// Requests identify themselves with the app name string instead of the default WebView
		// user agent.
		webview.getSettings().setUserAgentString(getString(R.string.app_name));
		webview.getSettings().setJavaScriptEnabled(true);
		 
		// Setting any WebViewClient keeps link navigation inside this WebView rather than handing
		// URLs to an external browser; the overrides only delegate to the superclass.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	
	private void setData() {
		if (candidate != null) {
			// Loading starts here whichever tab is visible, so the page is already on its way when
			// the user switches to the web tab.
			webview.loadUrl(candidate.getTwitter());
			
			nameTextView.setText(candidate.getFirstName() + " " + candidate.getLastName());
			partyTextView.setText(candidate.getPoliticalParty());
			descriptionTextView.setText(candidate.getDescription());
			// Lets a long description scroll inside the TextView itself.
			descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
			
			try {
				// getIdentifier returns 0 when no drawable has the slug as its name, and
				// getDrawable(0) then throws NotFoundException, which clears the portrait; slug
				// "abc" looks up the drawable named "abc".
				portraitImageView.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier(candidate.getSlug(), "drawable", getPackageName())));
			} catch (Resources.NotFoundException e) {
				portraitImageView.setBackgroundDrawable(null);
			}
			
			try {
				// The party logo name is the slug plus "_parti", so slug "abc" needs a drawable
				// named "abc_parti"; if none exists, the image stays empty.
				partyImageView.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier(candidate.getSlug() + "_parti", "drawable", getPackageName())));
			} catch (Resources.NotFoundException e) {
				partyImageView.setBackgroundDrawable(null);
			}
			
			// Attached only when a candidate exists; it fires a VIEW intent for the Wikipedia URL,
			// so whichever app handles that URI opens it.
			wikipediaLinkTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(candidate.getWikipedia()));
					startActivity(viewIntent);
				}
		     });
		}
	}
	
	
	/**
	 * isWiki true selects the description tab and false selects the web tab; each branch runs only
	 * if the flag says the other tab is active, so repeated taps on the selected tab are ignored.
	 */
	private void menuClick(boolean isWiki) {
		if (isWiki) {
			if (!isWikipedia) {
				isWikipedia = true;
				// The first colour marks the selected button and the second the unselected one;
				// the other branch swaps them.
				wikipedia.setBackgroundColor(Color.parseColor("#ffd1d1d1"));
				twitter.setBackgroundColor(Color.parseColor("#ffececec"));
				
				descriptionTextView.setVisibility(View.VISIBLE);
				wikipediaLinkTextView.setVisibility(View.VISIBLE);

				webview.setVisibility(View.GONE);
			}
		} else {
			if (isWikipedia) {
				isWikipedia = false;
				wikipedia.setBackgroundColor(Color.parseColor("#ffececec"));
				twitter.setBackgroundColor(Color.parseColor("#ffd1d1d1"));
				
				// This branch is the exact inverse of the first, so any view added to one tab must
				// be toggled in both branches.
				descriptionTextView.setVisibility(View.GONE);
				wikipediaLinkTextView.setVisibility(View.GONE);

				webview.setVisibility(View.VISIBLE);
			}
		}
	}
}
