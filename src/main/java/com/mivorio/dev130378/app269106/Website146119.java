/*
 * Single-screen browser activity. onCreate configures a WebView with JavaScript, storage and zoom
 * settings, then loads an asset page named by an intent extra, the saved WebView state, or a
 * default URL string. The lifecycle callbacks forward to ActivityHooks and pause or resume the
 * WebView and cookie sync together. The back key and the refresh menu item act on the WebView, and
 * a progress spinner replaces the refresh item while showProgress is set.
 */
package com.mivorio.dev130378.app269106;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website146119 extends SherlockActivity {

	WebView webView;
	/**
	 * Static, so every instance of this activity shares one resolver.
	 */
	private static IconResolver iconResolver = new IconResolver();

	/**
	 * -1 means not yet resolved; onCreate sets it once and onStart applies it again on each start.
	 */
	int themeId = -1;
    private MenuItem refreshItem;
	private int pendingNavIndex = -1;
	
	boolean geoPermissionGranted = false;
	
	/** 
	 * Toggle progress indicator
	 */
	boolean showProgress = false;

	/**
	 * setGeolocationEnabled is called only if this is true when onCreate runs.
	 */
	boolean geolocationEnabled = false;

	/**
	 * One flag drives four settings together: zoom controls, zoom support, overview mode and wide
	 * viewport.
	 */
	private boolean zoomEnabled = true;
	
    // Calls a no-argument WebView method by name, ignoring it if unavailable
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                // getMethod finds only public methods. A missing method, an access failure or an
                // exception thrown inside the call is swallowed, so the lifecycle calls below
                // never fail here.
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
	protected final void showProgressIndicator() {
		// Before the menu exists refreshItem is null and nothing happens; onCreateOptionsMenu
		// replays the spinner from showProgress.
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	protected final void hideProgressIndicator() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website146119);  

        if (themeId == -1) {
            themeId = ActivityHelper.getThemeStyle(this);
        }

        // show home icon and nav icons
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, iconResolver.resolve(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeId);            
        }
        
		// The cookie sync manager must exist before onPause and onResume call getInstance, which
		// throws if createInstance was never called.
		CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new BrowserChromeClient(this, (byte) 0));
        
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
        
        webView.setWebViewClient(new BrowserWebViewClient(this, (byte) 0));
        // Get WebView settings and enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // For a package named p, the path is /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // WebSettings.PluginState exists only from API 8, hence the check against 7.
        if (Build.VERSION.SDK_INT > 7)
           webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadHandler(this));
		
		String navigationPage = "";
		Intent i = getIntent();		
		// getStringExtra returns null when the extra is absent, so the next check covers null as
		// well as empty.
		if (i != null)
			navigationPage = i.getStringExtra("com.mivorio.dev130378.app269106.NAVIGATION_PAGE");
		
		if (navigationPage != null && !navigationPage.equals(""))
		{
			String url = "file:///android_asset/Website146119" + navigationPage;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null) // orientation change
		{
           // This reads the bundle that onSaveInstanceState filled with webView.saveState.
           webView.restoreState(savedInstanceState);
		}
		else // just the normal start
		{
            String url = getString(R.string.Website146119_webview_content);
			webView.loadUrl(url);
		}
		
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout), PanelDirection.NONE, false);
        ActivityTheme.apply(this);
	}

	@SuppressWarnings("deprecation")
	@Override 
	protected Dialog onCreateDialog(int id) {
		switch (id) {
    	// Dialog id 0 is the about box; any other id goes to the base class.
    	case 0: // about box
			return AboutDialogs.createAboutDialog(this);
    	default:
    		return super.onCreateDialog(id);
        }
	}
	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();		
	}
		
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.webview_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is looked up only after both menus are inflated into the same menu.
		refreshItem = menu.findItem(R.id.refresh);
		
		if (showProgress)
			showProgressIndicator();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) 
	{ 
		boolean handled = false;

	    // Back first walks the WebView history; only when there is none does the key go to the
	    // base class.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

	    	webView.goBack(); 
	        
	    	handled = true;
	    }
	    else
	    	handled = super.onKeyDown(keyCode, event); 
	    
		return handled;
	} 	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.refresh:
			if (webView != null) { 
				webView.reload();
			}
	        break;
			
        default:
            // The helper returns true when it consumed the item; otherwise the base class gets it.
            if (ActivityHelper.handleOptionsItem(this, item))
                break;
            else
                return super.onOptionsItemSelected(item);
	    }	    	
	    return true;
	}

	@Override
	protected void onPause() {
		// Pausing runs the hooks first and the WebView and cookie sync last; onResume runs the
		// same steps in reverse order.
		ActivityHooks.onPause(this);

		super.onPause();

		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		ActivityHooks.onResume(this);
	}

    @Override
   protected void onSaveInstanceState(Bundle outState) {
        // The bundle holds the WebView's history, which onCreate restores when no navigation extra
        // is given.
        webView.saveState(outState);
    }	
	
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

        // Runs on every start, so the theme resolved in onCreate is reapplied after the activity
        // returns from the background.
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);
	}

    @Override
    protected void onStop() {
        super.onStop();

		ActivityHooks.onStop(this);
	}
}
