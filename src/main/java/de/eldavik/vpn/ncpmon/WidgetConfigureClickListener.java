/*
 * Finishes widget setup when a preference is clicked: the clicked preference's title becomes the
 * selection, which is saved for the owner's widget id, drawn onto the widget through
 * NcpWidgetProvider together with the active user, and then returned to the caller.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import de.eldavik.vpn.NcpWidgetProvider;

class WidgetConfigureClickListener implements OnPreferenceClickListener {

  final NcpWidgetConfigure owner;
  
  WidgetConfigureClickListener (NcpWidgetConfigure owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceClick (Preference clicked) {
    
    // The title text itself is the stored value, so renaming a preference changes what is saved.
    String selectionString = clicked.getTitle().toString();
    
    /* Save selection */
    NcpWidgetConfigure.saveWidgetSelection(owner, owner.widgetId, selectionString);
    
    /* Update widget */
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(owner);
    NcpWidgetProvider.updateWidget(owner, appWidgetManager, owner.widgetId,
      selectionString, owner.activeUser);
    
    /* Finish activity */
    Intent resultValue = new Intent();
    // A RESULT_OK intent carrying the widget id tells the widget host that configuration
    // succeeded.
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,owner.widgetId);
    owner.setResult(Activity.RESULT_OK, resultValue);
    owner.finish();
    
    // Returning true marks the click as handled.
    return true;
  }

}
