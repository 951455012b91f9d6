/*
 * Shows the saved recent tags in a list and returns a picked tag to the calling activity. onCreate
 * inflates the layout, binds HistoryTagAdapter to the tag list from AppPreferences, and passes
 * this activity to the back-button and item-click listeners; selectTag ends the activity with a
 * result.
 */
package com.jalralin.instashou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.instashou.adapter.HistoryTagAdapter;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryTagAcitivity extends FragmentActivity {
	ArrayList<String> historyTags;
	private ListView tagsListView;
	private TextView backTextView;
	private View backButton;
	private HistoryTagAdapter adapter;

	// return the chosen tag to the caller and close
	void selectTag(String tag) {
		// Result code -1 is Activity.RESULT_OK; the caller reads the chosen tag from the extra
		// MSG_INTENT_SELECTED_HISTORY_TAG.
		Intent intent = new Intent();
		intent.putExtra("MSG_INTENT_SELECTED_HISTORY_TAG", tag);
		setResult(-1, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugLog.log("HistoryTagAcitivity", "onCreate");
		
		ScreenTracker.trackScreen("HistoryTagAcitivity");
		
		//set layout
		boolean fault = false;

		try {
			// Try to inflate the layout
			setContentView(R.layout.history_activity_layout);
		} catch (Exception e) {
			e.printStackTrace();
			new ErrorDialogHelper(this).show();
			// When inflation fails, an error dialog is shown and the view setup below is skipped,
			// since findViewById would find nothing without the layout.
			fault = true;
		}
		
		if (!fault) {
			//init variable
			historyTags = AppPreferences.getRecentTagsForMoreLikes(this);
			adapter = new HistoryTagAdapter(this, historyTags);
			backButton = findViewById(R.id.btn_back);
			backTextView = (TextView) findViewById(R.id.btn_text_back);
			tagsListView = (ListView) findViewById(R.id.history_tags_lv);
			tagsListView.setAdapter(adapter);
			
			//init title
			String title = getResources().getString(R.string.show_tags_dlg_btn_history);;
			String showTitle = "";
			// Upper-cases the first character and lower-cases the rest using Locale.US, so
			// "HISTORY tags" becomes "History tags". An empty string throws inside the try and
			// leaves the title empty.
			try {
				String char_top = title.substring(0, 1);
				char_top=char_top.toUpperCase(Locale.US);
				String title_living = title.substring(1, title.length());
				title_living=title_living.toLowerCase(Locale.US);
				showTitle = char_top + title_living;
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
			backTextView.setText(showTitle);
			
			//set listener
			backButton.setOnClickListener(new HistoryTagClearClickListener(this));
			tagsListView.setOnItemClickListener(new HistoryTagItemClickListener(this));
		}
	}
	

}
