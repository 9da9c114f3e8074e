package com.mivorio.dev130378.app269106;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Dashboard_000 extends SherlockActivity 
	implements AdapterView.OnItemClickListener, ClassNamesProvider {

	/////////////////////////////////////////////////////////////////////
	// (0.0) create an Intent that can be used to launch this activity
	//

	public static Intent createIntent(final Context context) {
		final Intent intent = new Intent(context, Dashboard_000.class);
		// CLEAR_TOP reuses an existing instance of this dashboard and finishes the activities
		// above it, so relaunching never stacks a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/////////////////////////////////////////////////////
	// (0.1) get the array of class names for this screen
	//
	
	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/**
	 * Must name the same array that getClassNamesArray reads, or callers resolving by id and by
	 * context see different lists.
	 */
	public int getClassNamesArrayResId() {
		return R.array.activity_000_classes;
	}
	
	/////////////////////////////////////////////////////
	// (0.2) shared helpers
	//
	
	private static IconResolver prefs = new IconResolver(); 
	private ImageView backgroundImage;
	
	/////////////////////////////////////////////
	// (0.3) allocate class variables (global)
	//
	
	// (0.3.1) The current action bar style (-1 until loaded)
	int actionBarStyle = -1;

	// (0.3.2) use the simple title mode instead of an explicit style
	private boolean useTitleMode = true;
	
	// (0.3.3) hook up the root view on create
	private boolean rootViewEnabled = true;

	// (0.3.4) show the share item in the options menu
	private boolean shareMenuEnabled = true; 

	// (0.3.5) adapter backing the button grid
	private ButtonGridAdapter gridAdapter = null;
	
	/////////////////////////////////
	// (1) add onBackPressed handler
	//

	@Override 
	public void onBackPressed(){
			ActivityHooks.onBackPressed(this);
			super.onBackPressed();
	}
	
	////////////////////////////
	// (2) add the onCreate hook
	//
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_000_layout);

		// API 10 and older get the slide animation here; newer versions keep the default
		// transition.
		if( Build.VERSION.SDK_INT <= 10 ) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		// (2.1) set the Action Bar style
		ActionBar actionBar = getSupportActionBar();
		if( actionBar != null ) {

			// (2.1.1) set very simple title mode (no styles)
			if( useTitleMode ) {
				// Title mode shows the app name with no logo and no home button, so the style
				// fields are never read on this path.
				ActivityHelper.setupHomeButton(actionBar,true,false);
				ActivityHelper.setTitle(actionBar,getString(R.string.app_name));
				actionBar.setHomeButtonEnabled(false);
			}

			// (2.1.2) set an explicit style
			else {

				// (2.1.3) load the actionBarStyle if it is not set yet
				if( actionBarStyle == -1 ) {
					// The style is read once and cached; -1 is the only value that triggers the
					// load, so a real style must never be -1.
					actionBarStyle = ActivityHelper.getThemeStyle(this);
				}

				// (2.1.4) apply the display options and the style
				boolean useLogo = prefs.resolve(this,"button_grid");
				ActivityHelper.setupHomeButton(actionBar,false,useLogo);
				ActivityHelper.applyTheme(this, actionBar, actionBarStyle);
			}    		
		}

		// (2.2) set the background image
		backgroundImage = (ImageView)this.findViewById( R.id.background_image );
		if( backgroundImage != null ) {

			// (2.2.1) determine maximum texture size
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH  ) {
				// The texture limits are static, so once one screen has measured them, later
				// screens skip the probe view.
				boolean hasMaxImageSize = ImageLoader.maxTextureWidth > 0  && ImageLoader.maxTextureHeight > 0;
				if( !hasMaxImageSize ) {
					ViewGroup contentView = (ViewGroup)findViewById(android.R.id.content);
					if( contentView != null ) {
						// The probe view is added to the content root so it can measure the canvas
						// limits when it is drawn; only ICS and later reach this.
						contentView.addView(new MaxTextureSizeView(this));
					}
				}
			}
			else {
				// Older APIs cannot query the canvas, so a fixed 1024 x 1024 limit is assumed for
				// image loading.
				ImageLoader.maxTextureWidth = 1024;
				ImageLoader.maxTextureHeight = 1024;
			}

			// (2.2.2) set the background image on this activity
			ImageLoader.loadImage(backgroundImage,getResources(),R.drawable.dashboard_000_background_image);
		}
		
		// (2.3) hookup the grid view (if it exists) 
		GridView gridview = (GridView) findViewById(R.id.gridview);
		if( gridview != null ) {

			// (2.3.1) must do special processing to determine the number of columns
			Resources resources = this.getResources();
			
			if( resources != null ) {
				// The column count comes from an integer resource, so it can vary by screen
				// configuration.
				gridview.setNumColumns( resources.getInteger( R.integer.dashboard_button_columns ) );
			}

			// without resources, set the columns once the layout is known
			else {
				// Without resources the column count waits until the grid has been laid out and
				// its width is known.
				gridview.getViewTreeObserver().addOnGlobalLayoutListener(
						new ColumnsLayoutListener( this ));
			}

			// The adapter is created only when the grid exists; onResume and onDestroy use it
			// without a null check.
			gridAdapter = new ButtonGridAdapter( this );
			gridview.setAdapter(gridAdapter);
			gridview.setOnItemClickListener(this);
		}

		// (2.4) hook up the root view of the activity
		if( rootViewEnabled ) {
			ActivityHooks.onCreate(this, 
					(LinearLayout)findViewById(R.id.RootView));
		}

		// (2.5) initialize the service helper
		ServiceHelper.init(this);

	}

	///////////////////////////////////////
	// (3) add delegate for dialog creation
	//

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			// Id 0 is the about dialog; every other id falls through to the default handling.
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	////////////////////////////////////////////////////
	// (4) add on-create menu with overflow / actionbar
	//
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		if( shareMenuEnabled ) {
			// The share menu is inflated before the default menu, so its items come first.
			inflater.inflate( R.menu.dashboard_options_menu, menu);
			MenuItem shareItem = menu.findItem(R.id.share);
			if( shareItem != null ) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if( shareProvider != null ) {
					// The provider keeps its share history under this file name; the share intent
					// is set after it.
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent( IntentUtils.createShareIntent( this ) );
				}
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu); 
		return super.onCreateOptionsMenu(menu); 
	}

	////////////////////////////////////////////////////
	// (5) free up resources in the on-destroy function
	//

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		// Called after super.onDestroy; this needs the grid to have been created in onCreate.
		gridAdapter.release();
		
		if( backgroundImage != null ) {
			// Clearing both drawables drops the references to the possibly large background
			// bitmap.
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );				
			backgroundImage = null;
		}
	}

	/////////////////////////////////////////////
	// (6) override onItemClick for the GridView
	//

	@Override
	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		// Titles are indexed before the bounds check, so the titles array must have at least as
		// many entries as the grid.
		String title = titles[position];
		// A position past the class list launches nothing.
		if( position < classNames.length ) {
			ActivityLauncher.launchByName(this, classNames[position], title);
		}
	}

	/////////////////////////////////////////////////////////
	// (7) handle options menu selections
	//
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		switch(id) {
		}
		// The menu helper gets the first chance; the superclass sees only items it did not handle.
		return ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	////////////////////////////
	// (8) add the onPause hook
	//
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	/////////////////////////////////////
	// (9) add the onPrepareDialog hook
	//

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	/////////////////////////////////
	// (10) add the onResume handler
	//

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the grid resources on every resume, including the first one after onCreate.
		gridAdapter.updateResources( this );
		ActivityHooks.onResume(this);
	}

	///////////////////////////////
	// (11) add the onStart handler
	//

	@Override
	protected void onStart() {
		super.onStart();
		
		// (11.1) apply the action bar style when not in title mode
		if( !useTitleMode ) {
			ActionBar actionBar = getSupportActionBar();
			// The style loaded in onCreate is applied again on each start when not in title mode.
			ActivityHelper.applyActionBarTheme(actionBar, actionBarStyle);
		}
		ActivityHooks.onStart(this);
	}

	//////////////////////////////
	// (12) add onStop method
	//

	@Override
	protected void onStop(){
		super.onStop();
		ActivityHooks.onStop(this);
	}

}
