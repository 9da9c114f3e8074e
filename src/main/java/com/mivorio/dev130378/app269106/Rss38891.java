/*
 * Shows an RSS feed in a pull-to-refresh list and fills in the hooks its base activity calls: the
 * feed URL from resources, the row layout, the list view and its adapter, and starting or stopping
 * the refresh indicator. onCreate wires the list before calling super; clicks open an entry and
 * long clicks share its link, both offset past the header row; and the list's scroll state is
 * saved with the instance state and reapplied in onResume.
 */
package com.mivorio.dev130378.app269106;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

public class Rss38891 extends RSSActivityBase
		implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	
	private PullToRefreshListView refreshList;
	/**
	 * Static, so one resolver is shared by every instance; it answers the grid-button setting.
	 */
	private static IconResolver preferenceHelper = new IconResolver();
	
	// Showing images or videos selects the media row layouts; layout style 1 selects
	// the card variants of the rows.
	
	private boolean showImages = true;
    private boolean showVideos = false;
	RssContentMode contentMode = RssContentMode.SHOW_RSS_CONTENT;
	private Parcelable listState = null;
	private int headerCount = 0;
	private int layoutStyle = 0;
	
	@Override
	protected final RssContentMode getContentMode() {
		return contentMode;
	}

	@Override
	protected final void setListAdapter(RssEntryAdapter adapter){
		if (refreshList != null) {
			ListView listView = refreshList.getRefreshableView();
			if (listView != null){
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Rss38891_rss_feed_url);
	}
	
	@Override
	protected final boolean isShowingImages(){
		return showImages;
	}

    @Override
    protected final boolean isShowingVideos(){
        return showVideos;
    }

	@Override
	protected final int getRowLayout(){
        int layoutId;

        if (!showImages && !showVideos) {
            // Text-only rows unless images or videos are shown. Example: with the defaults
            // showImages true and layoutStyle 0 the result is rss_media_entry_row.
            layoutId = layoutStyle == 1
                    ? R.layout.rss_entry_row_card
                    : R.layout.rss_entry_row;
        }
		else {
			layoutId = layoutStyle == 1 
					? R.layout.rss_media_entry_row_card
					: R.layout.rss_media_entry_row;
		}
		return layoutId;
	}
	
	@Override
	protected final ListView getListView(){
		return refreshList != null 
				? refreshList.getRefreshableView() 
				: null;
	}
	
	@Override
	
	protected final RssEntryAdapter getListAdapter() {
		RssEntryAdapter adapter = null;
		
		if (refreshList != null) {
			ListView listView = refreshList.getRefreshableView();
			if (listView != null){
				// The list view wraps the adapter because of its header.
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
				adapter = (RssEntryAdapter) headerAdapter.getWrappedAdapter();
			}
		}
		return adapter;
	}

	@Override
	protected final void startRefreshing() {
		if(refreshList != null) {
			refreshList.c();
		}
	}

	@Override
	protected final void stopRefreshing() {
		if(refreshList != null){
			refreshList.d();
		}
	}

    @Override
    protected final Class getClassicActivityClass(){
        return RSSClassicContentActivity.class;
    }

    @Override
    protected final boolean isGridButtonEnabled(){
        return Rss38891.preferenceHelper.resolve(this, "button_grid");
    }

    @Override
    protected final Intent createHomeIntent(){
        Intent homeIntent = new Intent(this, Rss38891.class);
        // CLEAR_TOP brings an existing instance of this activity to the top instead of stacking a
        // new one.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        homeIntent.putExtra("HomeAsUp", true);
        return homeIntent;
    }
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// The content view and list are set up before super.onCreate, so the list view and its
		// listeners exist when the base class starts.
		this.setContentView(R.layout.rss_list_rss38891);
		this.refreshList = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);		
		
		// Moves headerCount from 0 to -1 so list positions skip the header row: a tap at position
		// 3 opens entry 2.
		headerCount--;
		
		if (this.refreshList != null) {
			
			this.refreshList.setOnRefreshListener(new RefreshCallback(this));
			
			ListView listView = refreshList.getRefreshableView();		
	        
	        if(listView != null){
	        	// Turn off the footer dividers of the list view.
	        	listView.setFooterDividersEnabled(false);
	        	
	        	// Style 0 draws 2 px coloured dividers; style 1, the card rows, removes them.
	        	if (layoutStyle == 0){
	        		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
	        		listView.setDividerHeight(2);
	        	}
	        	else if (layoutStyle == 1)
	        	{
	        		listView.setDivider(null);
		            listView.setDividerHeight(0);
	        	}
	     
	            listView.setOnItemLongClickListener(this);
	            listView.setOnItemClickListener(this);
	        }
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);	

	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		this.openEntry(position + headerCount);			    		                        		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		
		Intent sharingIntent;
		int receivedPosition;
    	Cursor cursor;   	    
        String link;
		String sharedContent;
    
		// The header row maps to -1 and is ignored below.
		receivedPosition = position + headerCount;
    
    	if (receivedPosition >= 0){
    		cursor = this.entryCursor;    	
    		// entryCursor comes from the base class; the row's "link" column is read, and
    		// getColumnIndexOrThrow throws if that column is missing.
    		cursor.moveToPosition(receivedPosition);
    
	        sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
	        	        
	        link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
	        
	        // Share the entry's link followed by a colon.
	        if (link != null && !link.equals("")){
	            link = link + ": ";
	        }

	        sharedContent = link;
	        		    	
	        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedContent );
	            
	        this.startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));                			   		    
    	}
        
	    // Returning true consumes the long press, so onItemClick does not also fire for it.
	    return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		// Only kept here; the list state is applied in onResume, which runs after this callback.
		this.listState = savedInstanceState.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume(){
		if (listState != null)
        {
            if (this.refreshList != null){
                this.refreshList.getRefreshableView().onRestoreInstanceState(listState);
            }
            // Cleared so later resumes do not jump back to the saved position.
            listState = null;
        }
        super.onResume();
	}
	
	@Override    		
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// Save the scroll state of the list so it can be restored.
		if (this.refreshList != null){
			this.listState = this.refreshList.getRefreshableView().onSaveInstanceState();
		}

		// Stores null when there is no list, and onRestoreInstanceState then leaves listState
		// null.
		savedInstanceState.putParcelable("listState", listState);
	}
}
