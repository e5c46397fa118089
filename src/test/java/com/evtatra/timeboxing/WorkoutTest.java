/*
 * Robolectric tests for saved workouts. setUp inserts two rows, and then ListaTimer or
 * ListaTimerUpdate lists them. Tapping row 1, the "Sparring" workout with id "2", passes its
 * values as string extras to TimeBoxingView or UpdateTimer. The run tests advance the main looper
 * clock and check the displayed count, time and service intents. The edit tests read the rows back
 * through DbHandler afterwards.
 */
package com.evtatra.timeboxing;

import static com.evtatra.timeboxing.TestSupport.clickLatestDialogButton;
import static com.evtatra.timeboxing.TestSupport.idleSeconds;
import static com.evtatra.timeboxing.TestSupport.startedService;
import static com.evtatra.timeboxing.TestSupport.startedServices;
import static com.evtatra.timeboxing.TestSupport.tapRow;
import static com.evtatra.timeboxing.TestSupport.tickNotification;
import static com.evtatra.timeboxing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Saved workouts: listed, run in TimeBoxingView, edited and deleted in UpdateTimer. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    /**
     * Opened on the application context, so it shares the database the activities open.
     */
    private DbHandler db;

    @Before
    public void setUp() {
        TestSupport.registerSounds();
        db = new DbHandler(RuntimeEnvironment.getApplication());
        // The arguments are name, rounds, work and break; in an empty database the insertion order
        // gives ids "1" and "2", which the tests rely on.
        db.AddNewWorkout("Warm up", "1", "0:20", "0:10");
        db.AddNewWorkout("Sparring", "2", "0:10", "0:5");
    }

    @Test
    public void listaTimerOpensTheTappedWorkout() {
        Activity list = Robolectric.buildActivity(ListaTimer.class).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.user_list)).getAdapter().getCount());
        // Position 1 is the second row, so every extra, including the id, holds that row's values
        // as strings.
        Intent intent = tapRow(list, 1);
        assertEquals(TimeBoxingView.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals("Sparring", intent.getStringExtra("nome_work"));
        assertEquals("2", intent.getStringExtra("round"));
        assertEquals("0:10", intent.getStringExtra("work"));
        assertEquals("0:5", intent.getStringExtra("break"));
    }

    @Test
    public void timeBoxingViewRunsTheSavedWorkout() {
        Intent intent = tapRow(Robolectric.buildActivity(ListaTimer.class).setup().get(), 1);
        // Built with the tapped intent, so the screen shows the saved values.
        Activity view = Robolectric.buildActivity(TimeBoxingView.class, intent).setup().get();
        assertEquals("Sparring", text(view, R.id.text_work));
        assertEquals("2", text(view, R.id.text_round));
        assertEquals("0:10", text(view, R.id.SparringTimeTextView));
        assertEquals("0:5", text(view, R.id.BreakTimeTextView));

        // TimeBoxingView sends ACTION_START while it is built; running that command in a real
        // service shows a foreground notification titled with the workout name.
        Intent start = startedService(TimeBoxingService.ACTION_START);
        TimeBoxingService service = Robolectric.buildService(TimeBoxingService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Sparring", notification.extras.getString(Notification.EXTRA_TITLE));

        // Two rounds of 0:10 work and 0:5 break: at 10 s round 1 ends with the count at 1, the
        // break ends at 15 s, and round 2 ends at 25 s, which resets the count and sends
        // ACTION_STOP.
        view.findViewById(R.id.StartButton).performClick();
        idleSeconds(10);
        assertEquals("1", text(view, R.id.text_count));
        assertEquals("0:5", text(view, R.id.TimeTextView));
        idleSeconds(5);
        assertEquals("0:10", text(view, R.id.TimeTextView));
        idleSeconds(10);
        assertEquals("0", text(view, R.id.text_count));
        assertEquals("Start", text(view, R.id.StartButton));
        Intent stop = startedService(TimeBoxingService.ACTION_STOP);
        assertEquals(TimeBoxingService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void roundsLoweredDuringTheBreakEndTheRunWithIt() {
        Intent intent = tapRow(Robolectric.buildActivity(ListaTimer.class).setup().get(), 1);
        Activity view = Robolectric.buildActivity(TimeBoxingView.class, intent).setup().get();
        view.findViewById(R.id.StartButton).performClick();
        idleSeconds(10);
        assertEquals("0:5", text(view, R.id.TimeTextView)); // the break after round 1 of 2
        // During the break after round 1 of 2, up and then two downs take the rounds from 2 to 3,
        // 2 and 1; the queue is then drained so only the stop intent remains.
        view.findViewById(R.id.btn_up).performClick();
        view.findViewById(R.id.btn_down).performClick();
        view.findViewById(R.id.btn_down).performClick();
        startedServices();
        // When the break ends, the lowered round count is used: the run stops instead of starting
        // round 2.
        idleSeconds(5);
        assertEquals("Start", text(view, R.id.StartButton));
        Intent stop = startedService(TimeBoxingService.ACTION_STOP);
        assertEquals(TimeBoxingService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void tickNotificationStillOpensTheTimer() {
        // This is the same check as in TimeBoxingTest, except that the notification must open
        // TimeBoxingView.
        Notification notification = tickNotification(TimeBoxingService.class, TimeBoxingService.ACTION_START);
        assertEquals("Remaining: 00:04", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TimeBoxingView.class.getName(), opens.getComponent().getClassName());
    }

    private Activity openUpdateTimer() {
        Activity list = Robolectric.buildActivity(ListaTimerUpdate.class).setup().get();
        Intent intent = tapRow(list, 1);
        // Checked before building, so a wrong target fails here and not in the caller.
        assertEquals(UpdateTimer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateTimer.class, intent).setup().get();
    }

    @Test
    public void updateTimerStoresTheChanges() {
        Activity update = openUpdateTimer();
        assertEquals("Sparring", text(update, R.id.nome_work));
        ((EditText) update.findViewById(R.id.nome_work)).setText("Heavy bag");
        // From 2 rounds, 0:10 and 0:5: up gives 3 rounds, work plus 5 s gives 0:15, and break
        // minus 5 s gives 0:0.
        update.findViewById(R.id.btn_up).performClick();
        update.findViewById(R.id.SparringUpButton).performClick();
        update.findViewById(R.id.BreakDownButton).performClick();
        update.findViewById(R.id.btn_update).performClick();

        Cursor row = db.ViewWorkout("2");
        assertEquals("Heavy bag", row.getString(1));
        assertEquals("3", row.getString(2));
        assertEquals("0:15", row.getString(3));
        assertEquals("0:0", row.getString(4));
        // The other row stays unchanged, and the update opens MainActivity.
        assertEquals("Warm up", db.ViewWorkout("1").getString(1));
        assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateTimerRefusesAnEmptyName() {
        Activity update = openUpdateTimer();
        ((EditText) update.findViewById(R.id.nome_work)).setText("");
        // An empty name shows a toast and leaves the stored name unchanged.
        update.findViewById(R.id.btn_update).performClick();
        assertEquals("ADD NAME OF TIMER!", ShadowToast.getTextOfLatestToast());
        assertEquals("Sparring", db.ViewWorkout("2").getString(1));
    }

    @Test
    public void updateTimerRoundsDownStopAtOne() {
        Activity update = openUpdateTimer();
        // Rounds go from 2 to 1; the second press changes nothing and leaves down disabled.
        update.findViewById(R.id.btn_down).performClick();
        update.findViewById(R.id.btn_down).performClick();
        assertEquals("1", text(update, R.id.text_round));
        assertFalse(update.findViewById(R.id.btn_down).isEnabled());
    }

    @Test
    public void deleteAfterYesRemovesOnlyThatWorkout() {
        Activity update = openUpdateTimer();
        update.findViewById(R.id.btn_delete).performClick();
        // Answering No keeps both rows; answering Yes deletes only id "2", leaving "Warm up", and
        // shows a toast.
        clickLatestDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, db.GetAllWorkout().size());

        update.findViewById(R.id.btn_delete).performClick();
        clickLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, db.GetAllWorkout().size());
        assertEquals("Warm up", db.GetAllWorkout().get(0).get("nome_work"));
        assertEquals("DELETE SUCCESSFUL", ShadowToast.getTextOfLatestToast());
    }
}
