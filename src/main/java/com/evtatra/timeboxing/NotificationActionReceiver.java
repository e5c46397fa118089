/*
 * Forwards notification button broadcasts to TimerService as service commands. Only the four
 * listed action strings are passed on, each under the same name. A null or any other action
 * returns without starting the service.
 */
package com.evtatra.timeboxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;

        Intent serviceIntent = new Intent(context, TimerService.class);

        switch (action) {
            // These are plain strings, not the prefixed constants MainService checks, so these
            // commands go only to TimerService.
            case "ACTION_START":
                serviceIntent.setAction("ACTION_START");
                break;

            case "ACTION_PAUSE":
                serviceIntent.setAction("ACTION_PAUSE");
                break;

            case "ACTION_RESET":
                serviceIntent.setAction("ACTION_RESET");
                break;

            case "ACTION_STOP_SERVICE":
                serviceIntent.setAction("ACTION_STOP_SERVICE");
                break;

            default:
                return;
        }

        context.startService(serviceIntent);
        // The log line is written only after the service has been started, so ignored actions are
        // never logged.
        Log.d("NotificationReceiver", "Action received: " + action);
    }
}
