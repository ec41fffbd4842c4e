/*
 * Home-screen widget that shows one saved profile per widget and passes taps on to the monitor
 * service. A CONNSTATE broadcast stores the state in the static connState and redraws every
 * widget. A tap sends WIDGETONCLICK back to this provider, which starts the service with that
 * widget's profile. The button icon reflects connState only on a widget whose profile equals the
 * active profile.
 */
package de.eldavik.vpn;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class NcpWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Last state received from a CONNSTATE broadcast, shared by all widgets in this process. It is
	 * -1 until one arrives, and -1 draws the disconnected icon.
	 */
	private static int connState = -1;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int widgetId : appWidgetIds) {
			String profile = loadWidgetProfile(context, widgetId);
            // Routine updates pass an empty active profile, so only a widget whose own profile is
            // empty shows a state icon; all others show disconnected.
            updateWidget(context, appWidgetManager, widgetId, profile, "");
        }
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Placing the first widget starts the service without a profile.
		startMonService(context, null);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.getAction().equals("de.eldavik.vpn.monservice.intent.action.CONNSTATE")) {

			// A missing state extra defaults to 0, which draws the disconnected icon.
			int connectionState = intent.getIntExtra("CONNSTATE_VALUE", 0);
			String activeProfile = intent.getStringExtra("CONNSTATE_ACT_PROFILE");
			if(activeProfile == null)
				activeProfile = "";
			
			NcpWidgetProvider.connState = connectionState;
			
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context
					.getApplicationContext());
			ComponentName widgetComponent = new ComponentName(context.getApplicationContext(),
					"de.eldavik.vpn.NcpWidgetProvider");
			int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);

			for (int widgetId : widgetIds) {
				String profile = loadWidgetProfile(context, widgetId);

				AppWidgetManager m = AppWidgetManager.getInstance(context.getApplicationContext());
				updateWidget(context, m, widgetId, profile, activeProfile);
			}
		} else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.WIDGETONCLICK")) {
			String profile = intent.getStringExtra("PROFILE_NAME");
			if (profile != null) {
				startMonService(context, profile);
			} else {
				startMonService(context, null);
			}
		}
	}
		
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, String connectProfile, String activeProfile) {
		
		Intent btnClickedIntent = new Intent();
		btnClickedIntent.setAction("de.eldavik.vpn.monservice.custom.intent.action.WIDGETONCLICK");
		btnClickedIntent.setClass(context, NcpWidgetProvider.class);
		btnClickedIntent.putExtra("PROFILE_NAME", connectProfile);
		// The widget id is the request code, so each widget keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes its profile extra on every redraw.
		PendingIntent btnClickedPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, btnClickedIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widgetlayout);
		views.setOnClickPendingIntent(ViewIds.imgBtn, btnClickedPendingIntent);
		views.setTextViewText(ViewIds.txtProfileName, connectProfile);
		
		// Icon mapping: 0 disconnected, 1 pending, 2 connected, 3 expired, 4 logical. Any other
		// value, such as the initial -1, falls back to disconnected.
		if(connectProfile.equals(activeProfile)) {
			if(connState == 0) {
				views.setImageViewResource(ViewIds.imgBtn, DrawableIds.icon_disconnected);
			} else if(connState == 1) {
				views.setImageViewResource(ViewIds.imgBtn, DrawableIds.icon_pending);
			} else if(connState == 2) {
				views.setImageViewResource(ViewIds.imgBtn, DrawableIds.icon_connected);
			} else if(connState == 3) {
				views.setImageViewResource(ViewIds.imgBtn, DrawableIds.icon_expired);
			} else if(connState == 4) {
				views.setImageViewResource(ViewIds.imgBtn, DrawableIds.icon_logical);
			} else {
				views.setImageViewResource(ViewIds.imgBtn, DrawableIds.icon_disconnected);
			} 
		} else {
			views.setImageViewResource(ViewIds.imgBtn, DrawableIds.icon_disconnected);
		}
		
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	static String loadWidgetProfile(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("de.eldavik.vpn.settings.widget", 0);
		// The key is "widget_" plus the id, so widget 17 reads widget_17. A widget with no saved
		// profile gets "".
		String profileName = prefs.getString("widget_" + appWidgetId, null);
		if (profileName != null)
			return profileName;
		return "";
	}
	
	private boolean startMonService(Context context, String profileName) {
		boolean result = true;
		// Targets the service by action within this package. STARTFROMWIDGET is always set, and
		// PROFILE_NAME only when a name is given. Returns false when startService finds no
		// matching service.
		Intent i = new Intent("de.eldavik.vpn.monclient");
		i.setPackage(context.getPackageName());
		i.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.STARTFROMWIDGET", true);
		if(profileName != null)
			i.putExtra("PROFILE_NAME", profileName);

		ComponentName cn = context.startService(i);
		if (cn == null)
			result = false;
		return result;
	}
}
