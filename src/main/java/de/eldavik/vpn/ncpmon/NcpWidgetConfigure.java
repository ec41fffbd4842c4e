package de.eldavik.vpn.ncpmon;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ncpmonlibProfileConfInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * use this class to set one Profile to the Widget and to put the profilename to 
 * shared preferences
 */
public class NcpWidgetConfigure extends ConnPreferenceActivity {
	
	/** The profileList. */
	private List profileList = null;
	
	/** The widget id. */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/** The active user. */
	String activeUser = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first so that leaving the screen without a choice reports a cancelled widget
		// configuration.
		setResult(RESULT_CANCELED);
		
		// Zur Sicherheit wird nach der aktuell ausgewaehlten Widget ID gesucht
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Wird die aktuelle Widget ID nicht gesetzt, wird das Widget Setup beendet
        if (widgetId  == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Without a widget id the screen closes, keeping the cancelled result.
            finish();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Widget Conf", "----------> start and bind");
		// Binds on every resume. The matching unbind happens in onPause, and the profile screen is
		// rebuilt from onNcpMonServiceConnected after each bind.
		if(!bindNcpMonService()) {
			Log.v("Widget Conf", "----------> Bind Service failed");
		}
	}

	@Override
	protected void onPause() {
		if (service != null || bound) {
			Log.e("Widget Conf", "----------> unbind");
			this.unbindNcpMonService();
		}
		super.onPause();
	}

    /**
     * Buildprofile screen.
     * 
     * @return the preference screen
     */
    private PreferenceScreen buildProfileScreen() {

        PreferenceScreen root = null;
        PreferenceScreen ps = null;

        // Returns null when the service is not bound and ready, or when the profile list cannot be
        // fetched.
        if ((service != null) && bound && connected) {
        	
        	List profile = new ArrayList();
        	profileList = service.monLib.GetProfileConfList();
            if(profileList == null) {
                Log.v("Widget Conf", "GetProfileConfList failed");
            }
            else {
	        	// Only the profile names are kept and sorted. Each one becomes a clickable entry
	        	// whose listener receives this activity.
	        	for(int i = 0; i < profileList.size(); i++) {
	        		profile.add(((ncpmonlibProfileConfInfo)profileList.get(i)).profileName);
	        	}
	        	Collections.sort(profile);
	        	
	            activeUser = service.monLib.GetActiveUserName();
	
	            root = getPreferenceManager().createPreferenceScreen(this);
	            
	            PreferenceCategory profilesCat = new PreferenceCategory(this);
	            profilesCat.setTitle(StringIds.profileListCategory);
	            root.addPreference(profilesCat);
	            
	            for (int i = 0; i < profile.size(); i++) {
	
	                String name = (String) profile.get(i);
	
	                ps = getPreferenceManager().createPreferenceScreen(this);
	                ps.setTitle(name);
	                ps.setOnPreferenceClickListener(new WidgetConfigureClickListener(this));
	                profilesCat.addPreference(ps);
	            }
            }
        }

        return root;
    }
	
	@Override
	protected void onNcpMonServiceConnected() {
		// connected is set only for a ready service, which buildProfileScreen requires before it
		// lists anything.
		if(service.isReady()) {
			connected = true;
			this.setPreferenceScreen(buildProfileScreen());
		}
	}
    
    /**
     * Saves the selected profilename to the widget configure by storing it on 
     * shared preferences, associated with the widget id.
     * 
     * @param context the context
     * @param appWidgetId the app widget id
     * @param profileName the profile name
     */
    static void saveWidgetSelection(Context context, int appWidgetId, String profileName) {
        // One entry per widget, keyed "widget_" plus the id, so id 7 is stored as "widget_7". A
        // new choice for the same id overwrites the old one, and commit writes synchronously.
        SharedPreferences prefs = context.getSharedPreferences("de.eldavik.vpn.settings.widget", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("widget_" + appWidgetId, profileName);
	    editor.commit();
    }
}
