/*
 * Shared helpers for the Robolectric tests: they make sounds playable, drain the queue of started
 * service intents, tap list rows, read TextViews, press dialog buttons and move the main looper's
 * clock. startedServices empties the queue it reads, so each call returns only intents started
 * since the previous call, and startedService also drains the queue as a side effect.
 * tickNotification builds a service with a 5000 ms countdown and advances one second before it
 * reads notification id 1, which the tests expect to read "Remaining: 00:04".
 */
package com.evtatra.timeboxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: playable sounds, the services the app started, the clock. */
final class TestSupport {

    private TestSupport() {}

    /** MediaPlayer.create returns null under Robolectric until a data source has media info. */
    static void registerSounds() {
        // Every data source reports a 500 ms duration and no preparation delay, so the players the
        // activities create at startup are usable.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The service intents started since the last call, oldest first. */
    static List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes the intent it returns, so the loop ends with the queue
        // empty; setUp methods call this only to discard intents sent while the screen was built.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /** The last started service intent with this action, or null. */
    static Intent startedService(String action) {
        Intent found = null;
        // Later matches overwrite earlier ones, so the last one wins; intents with a null action
        // never match because action.equals(null) is false.
        for (Intent intent : startedServices()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** Taps the row at this position, as a user does, and returns the screen it starts. */
    static Intent tapRow(Activity list, int position) {
        ListView listView = list.findViewById(R.id.user_list);
        // getView with a null convertView inflates a fresh row for the adapter item; the position
        // is passed as both position and id, and the list's item click listener receives the
        // event.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        // Null if the tap started no activity.
        return shadowOf(list).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Dialog buttons reach their listeners through the main looper. */
    static void clickLatestDialogButton(int which) {
        // which is one of the DialogInterface button constants, for example
        // AlertDialog.BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Running the queued messages lets the listener's effects, such as a database delete or a
        // toast, happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the service on a 5 s countdown and returns its notification after the first tick. */
    static Notification tickNotification(Class<? extends Service> service, String startAction) {
        Intent start = new Intent(startAction).putExtra("millis", 5000L);
        // Flags 0 and start id 1; the service is created and its start command runs once.
        Robolectric.buildService(service, start).create().startCommand(0, 1);
        idleSeconds(1);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(1);
    }

    static void idleSeconds(long seconds) {
        // The main looper clock is paused, so callbacks that are posted with delays inside this
        // span run in order, as if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
