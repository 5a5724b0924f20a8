/*
 * Lists every candidate from the database and opens the detail screen for the one tapped. onCreate
 * fetches the candidates once from DBManager, hands that same list to a custom ArrayAdapter and
 * sets the header title. Tapping a row sends the candidate at that position to CandidateActivity
 * under the "candidate" key. The adapter builds each row from the candidate's names and two
 * drawables named after its slug, and it reuses recycled rows through a view holder.
 */
package com.solrevia.prez.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevia.prez.R;
import com.solrevia.prez.bean.Candidate;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.view.HeaderView;

import java.util.ArrayList;

public class CandidatsListActivity extends Activity implements AdapterView.OnItemClickListener {

	private HeaderView headerView;
	
	/**
	 * Shared with the adapter, so the positions the ListView reports index straight into it in
	 * onItemClick.
	 */
	private ArrayList<Candidate> listItem;
	private CandidatsListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the sessions list layout, which must contain the header and listview ids looked
		// up below.
		setContentView(R.layout.activity_sessionslist);
		
		listItem = DBManager.getInstance(this).getCandidates();
		adapter = new CandidatsListAdapter(this, R.layout.list_item_candidat, listItem);
		
		headerView = (HeaderView) findViewById(R.id.header);
		headerView.setTitle(getString(R.string.home_candidates));
		
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Intent intent = new Intent(this, CandidateActivity.class);
		// The key must match what CandidateActivity reads with getParcelableExtra.
		intent.putExtra("candidate", listItem.get(position));
		startActivity(intent);
	}

	
	/**
	 * Custom array adapter
	 */
	private class CandidatsListAdapter extends ArrayAdapter<Candidate> {

		private LayoutInflater mInflater;
		private int layoutId;
		/**
		 * The same list reference that was passed to the superclass, so getItem and the base
		 * adapter see the same items.
		 */
		private ArrayList<Candidate> list;

		public CandidatsListAdapter(Context context, int layoutId, ArrayList<Candidate> items) {
			super(context, layoutId, items);
			this.layoutId = layoutId;
			list = items;
			mInflater = (LayoutInflater)CandidatsListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Candidate getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Candidate bean = getItem(position);
			if (bean == null) {
				return null;	
			}

			MenuRowViewHolder holder;

			// A null convertView means no recycled row is available, so the row is inflated and
			// its child views are cached in a holder stored as its tag; otherwise the tag hands
			// them back without repeated findViewById calls.
			if (convertView == null) {
				holder = new MenuRowViewHolder();
				convertView = mInflater.inflate(layoutId, null);

				holder.title = (TextView)convertView.findViewById(R.id.title_textview);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.party = (ImageView)convertView.findViewById(R.id.party);

				convertView.setTag(holder);
			} else {
				holder = (MenuRowViewHolder) convertView.getTag();
			}
			
			// Every field is set on each bind, because a recycled row still shows the previous
			// candidate's data.
			holder.title.setText(bean.getFirstName() + " " + bean.getLastName());
			
			try {
				// Uses the "_list" variant, so slug "abc" loads the drawable named "abc_list"; a
				// missing name gives id 0, getDrawable throws, and the icon is cleared so a
				// recycled row does not keep an old image.
				holder.icon.setBackgroundDrawable(getResources().
						getDrawable(getResources().getIdentifier(bean.getSlug() + "_list", "drawable", getPackageName())));
			} catch (Resources.NotFoundException e) {
				holder.icon.setBackgroundDrawable(null);
			}
			
			try {
				holder.party.setBackgroundDrawable(getResources().
						getDrawable(getResources().getIdentifier(bean.getSlug() + "_parti", "drawable", getPackageName())));
			} catch (Resources.NotFoundException e) {
				holder.party.setBackgroundDrawable(null);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Holds a row's child views so that binding can skip lookups; being static, it keeps no
	 * reference to the activity.
	 */
	public static class MenuRowViewHolder {
		TextView title;
		ImageView icon;
		ImageView party;
	}
}
