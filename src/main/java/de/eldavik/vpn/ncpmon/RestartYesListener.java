/*
 * Confirms a restart by scheduling the shared restart intent through the alarm service one second
 * ahead, then finishing the owning screen.
 */
package de.eldavik.vpn.ncpmon;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;

class RestartYesListener implements DialogInterface.OnClickListener {
    final BaseMainScreen owner;
    RestartYesListener( BaseMainScreen main )
    {
        owner = main;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Restart the activity after one second
        ((AlarmManager) BaseMainScreen.currentActivity.getSystemService( Context.ALARM_SERVICE )).set( AlarmManager.RTC, System.currentTimeMillis() + 1000, BaseMainScreen.restartIntent );
        // The alarm is set first, so the restart is already pending when this screen closes.
        owner.finish();
    }
}
