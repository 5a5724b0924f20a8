/*
 * Lists the stored sessions with their done state and opens the rating screen for a session that
 * is not yet done. The list and header are rebuilt from the database on every resume, so a session
 * completed in SessionActivity shows as greyed out on return. Rows reuse recycled views through a
 * view holder kept in each row's tag, and a footer row follows the last session.
 */
package com.solrevia.prez.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.solrevia.prez.bean.Session;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.view.HeaderView;

import java.util.ArrayList;

public class SessionsListActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/** Constants **/
	public static final String SESSION_ID = "session_id";
	
	
	
	
	
	/** UI values **/
	private ListView listView;
	private HeaderView headerView;
	private SessionsListAdapter adapter;
	
	
	
	
	
	/** Fields **/
	private ArrayList<Session> sessions;
	
	
	
	
	
	/** Utils **/
	static public class MenuRowViewHolder {
        /**
         * Holds a row's child views in its tag, so recycled rows skip findViewById.
         */
        TextView title;
        TextView description;
        ImageView icon;
        ImageView arrow;
	}
	
	private class SessionsListAdapter extends ArrayAdapter<Session> {
		public SessionsListAdapter(Context context, int textViewResourceId, ArrayList<Session> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * Initialised through the enclosing activity's getSystemService when the adapter is
		 * created.
		 */
		private LayoutInflater mInflater = 
			(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public Session getItem(int position) {
			// Reads the activity's sessions field, the same list passed to the constructor in
			// onResume.
			return sessions.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRowViewHolder holder;
	
			Session bean = getItem(position);
			
			View v = null;
			if (bean != null) {
				// A null convertView needs a new row and holder; otherwise the holder stored in
				// its tag is reused.
				if (convertView == null) {
					holder = new MenuRowViewHolder();
					v = mInflater.inflate(R.layout.list_item_session, null);
					holder.title = (TextView) v.findViewById(R.id.title_textview);
					holder.description = (TextView) v.findViewById(R.id.description_textview);
					holder.icon = (ImageView) v.findViewById(R.id.icon);
					holder.arrow = (ImageView) v.findViewById(R.id.arrow);
					v.setTag(holder);
				}
				else {
					v = convertView;
					holder = (MenuRowViewHolder) v.getTag();
				}
			
				holder.title.setText(bean.getTitle());
				holder.description.setText(bean.getTheme());
				// Done sessions get the dark icon, grey text and no arrow, while open ones get the
				// normal icon, dark text and the arrow; both branches set every property because a
				// recycled row keeps the previous row's settings.
				if (bean.isDone()) {
					holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_black));
					holder.arrow.setVisibility(View.GONE);
					holder.title.setTextColor(Color.parseColor("#9c9a9c"));
					holder.description.setTextColor(Color.parseColor("#9c9a9c"));
				} else {
					holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon));
					holder.arrow.setVisibility(View.VISIBLE);
					holder.title.setTextColor(Color.parseColor("#313031"));
					holder.description.setTextColor(Color.parseColor("#313031"));
				}
			}
			
			return v;
		}
	}
	
	
	
	
	
	/** Activity **/
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessionslist);
        
        headerView = (HeaderView) findViewById(R.id.header);
        listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		
		// The footer is added once here; onResume only replaces the adapter.
		View footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_more_session, null);
        listView.addFooterView(footerView);

        
    }
    
	@Override
    protected void onResume() {
		super.onResume();
		
		// Reloaded on each resume so done flags set by a finished session show up.
		sessions = DBManager.getInstance(this).getSessions();
		adapter = new SessionsListAdapter(this, R.layout.list_item_session, sessions);
		int sessionCount = sessionsDoneCount();
		// The header string is chosen by the done count (zero, one or more), with the total and
		// done counts as format arguments; 10 sessions with 3 done passes 10 and 3 to the many
		// string.
		if (sessionCount == 0) headerView.setTitle(getString(R.string.title_sessions_zero, sessions.size(), sessionsDoneCount()));
        else if (sessionCount == 1) headerView.setTitle(getString(R.string.title_sessions_one, sessions.size(), sessionsDoneCount()));
        else headerView.setTitle(getString(R.string.title_sessions_many, sessions.size(), sessionsDoneCount()));
		listView.setAdapter(adapter);
	}
	
	private int sessionsDoneCount() {
		int count = 0;
		for (int i = 0; i < sessions.size(); i++) {
			if (sessions.get(i).isDone())count++;
		}
		return count;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer's position equals sessions.size(), so taps on it stop here.
		if (position >= sessions.size()) return;
		
		Session session = sessions.get(position);
		
		// Tapping a done session opens nothing, so a session is rated at most once from this list.
		if (!session.isDone()) {
			Intent intent = new Intent(this, SessionActivity.class);
	        intent.putExtra(SESSION_ID, session.getId());
			startActivity(intent);
		}
	}	
}
