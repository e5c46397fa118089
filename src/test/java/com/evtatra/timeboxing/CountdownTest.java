/*
 * Robolectric tests that drive the countdown from the screen through CountdownService and the
 * saved-countdown screens. The service is never started on its own: runService builds it from the
 * start intent the activity recorded, and later stop, pause or status intents are fed to that same
 * controller. Time moves only through idleSeconds on the main looper, so each check of the
 * displayed text follows a known number of seconds. Saved rows go through DbHandler3 on the test
 * application, and the dialog that ListaTimer3 shows for a row supplies the intents for
 * Countdown2Activity and UpdateCountDown.
 */
package com.evtatra.timeboxing;

import static com.evtatra.timeboxing.TestSupport.clickLatestDialogButton;
import static com.evtatra.timeboxing.TestSupport.idleSeconds;
import static com.evtatra.timeboxing.TestSupport.startedService;
import static com.evtatra.timeboxing.TestSupport.startedServices;
import static com.evtatra.timeboxing.TestSupport.tapRow;
import static com.evtatra.timeboxing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The countdown: CountdownActivity with CountdownService, saved countdowns, their list and editor. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    private DbHandler3 db;

    @Before
    public void setUp() {
        // Called before any screen is built; CountdownActivity.onCreate creates its MediaPlayer
        // from a raw sound.
        TestSupport.registerSounds();
        // Uses the same application context as the activities, so rows written here are the ones
        // the screens read.
        db = new DbHandler3(RuntimeEnvironment.getApplication());
    }

    /**
     * setupPickers limits the values to 0 to 23 hours and 0 to 59 minutes and seconds.
     */
    private static void pick(Activity activity, int hours, int minutes, int seconds) {
        ((NumberPicker) activity.findViewById(R.id.hoursPicker)).setValue(hours);
        ((NumberPicker) activity.findViewById(R.id.minutesPicker)).setValue(minutes);
        ((NumberPicker) activity.findViewById(R.id.secondsPicker)).setValue(seconds);
    }

    /** Runs the start intent the screen sent in CountdownService, as the system would. */
    private static ServiceController<CountdownService> runService(long expectedTotal) {
        // Fails unless the screen sent a start action; the asserts check that it targets
        // CountdownService and carries the expected total in milliseconds.
        Intent start = startedService(CountdownService.ACTION_START_TIMER);
        assertEquals(CountdownService.class.getName(), start.getComponent().getClassName());
        assertEquals(expectedTotal, start.getLongExtra("totalTime", 0));
        // Delivers the start intent with start id 1; the tests use id 2 for a later command to the
        // same service.
        return Robolectric.buildService(CountdownService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void pickedTimeCountsDownOnScreenAndEnds() {
        Activity activity = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        // 3 s, so Start must send 3000 ms.
        pick(activity, 0, 0, 3);
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("Stop", text(activity, R.id.startButton));
        ServiceController<CountdownService> service = runService(3000);
        // The running service is in the foreground with notification id 123.
        assertEquals(123, shadowOf(service.get()).getLastForegroundNotificationId());

        // After 1 s the update broadcast shows 3000 − 1000 = 2000 ms as 00:00:02, and the label is
        // still Stop.
        idleSeconds(1);
        assertEquals("00:00:02", text(activity, R.id.countdownText));
        assertEquals("Stop", text(activity, R.id.startButton));
        // Three more seconds pass the end: the display reads zero, the finish broadcast has reset
        // the label, and the service has stopped itself.
        idleSeconds(3);
        assertEquals("00:00:00", text(activity, R.id.countdownText));
        assertEquals("Start", text(activity, R.id.startButton));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // ACTION_TIMER_FINISHED played the ending sound
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(((CountdownActivity) activity).mediaPlayer3).getState());
    }

    @Test
    public void stopEndsTheRunningCountdown() {
        Activity activity = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        // 1 h is 3600000 ms, so the countdown cannot end during the test.
        pick(activity, 1, 0, 0);
        activity.findViewById(R.id.startButton).performClick();
        ServiceController<CountdownService> service = runService(3600000);
        idleSeconds(2);
        // The label reads Stop, so this click sends ACTION_STOP_TIMER and flips the label to Start
        // at once.
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("Start", text(activity, R.id.startButton));
        Intent stop = startedService(CountdownService.ACTION_STOP_TIMER);
        // Delivers the recorded stop intent to the same service, as the system would.
        service.withIntent(stop).startCommand(0, 2);
        idleSeconds(2);
        // A stop shows zero rather than holding the 00:59:58 that was left.
        assertEquals("00:00:00", text(activity, R.id.countdownText));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void pauseHoldsTheRemainingTime() {
        Activity activity = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        pick(activity, 0, 1, 0);
        activity.findViewById(R.id.startButton).performClick();
        // 1 min is 60000 ms.
        ServiceController<CountdownService> service = runService(60000);
        idleSeconds(10);
        // The screen has no pause control, so the pause intent goes straight to the service.
        service.withIntent(new Intent(CountdownService.ACTION_PAUSE_TIMER)).startCommand(0, 2);
        idleSeconds(10);
        // After 10 s running and 10 s paused, 60 − 10 = 50 s remain, and timerRunning false sets
        // the label to Start.
        assertEquals("00:00:50", text(activity, R.id.countdownText));
        assertEquals("Start", text(activity, R.id.startButton));
    }

    @Test
    public void aReopenedScreenShowsTheRunningCountdown() {
        Activity first = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        pick(first, 0, 1, 0);
        first.findViewById(R.id.startButton).performClick();
        ServiceController<CountdownService> service = runService(60000);
        idleSeconds(10);

        // The second screen's onResume sends ACTION_GET_STATUS; feeding it to the running service
        // makes its reply redraw the new screen.
        Activity reopened = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        service.withIntent(startedService(CountdownService.ACTION_GET_STATUS)).startCommand(0, 2);
        // Idling for zero seconds runs the broadcast already posted without moving the clock.
        idleSeconds(0);
        assertEquals("00:00:50", text(reopened, R.id.countdownText));
        // Stop, since the reply reports the countdown as still running.
        assertEquals("Stop", text(reopened, R.id.startButton));
    }

    @Test
    public void zeroTimeIsRefused() {
        Activity activity = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        // Drains the status request that onResume sent, so the empty check below sees only what
        // the click started.
        startedServices();
        // All pickers are still 0, so the click is refused.
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("Please set the countdown time", ShadowToast.getTextOfLatestToast());
        assertEquals("Start", text(activity, R.id.startButton));
        assertTrue(startedServices().isEmpty());
    }

    /**
     * Builds a fresh CountdownActivity for each call, so every save starts from a new screen.
     */
    private Activity save(String name, int hours, int minutes, int seconds) {
        Activity activity = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        pick(activity, hours, minutes, seconds);
        ((EditText) activity.findViewById(R.id.nome_down)).setText(name);
        activity.findViewById(R.id.save).performClick();
        return activity;
    }

    @Test
    public void saveStoresANewNameOnly() {
        Activity activity = save("Tea", 0, 3, 30);
        // A successful save opens ListaTimer3.
        assertEquals(ListaTimer3.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first row gets id 1; columns 1 to 5 hold the name, hours, minutes, seconds and
        // formatted total.
        Cursor row = db.ViewDown("1");
        assertEquals("Tea", row.getString(1));
        assertEquals("0", row.getString(2));
        assertEquals("3", row.getString(3));
        assertEquals("30", row.getString(4));
        assertEquals("00:03:30", row.getString(5));

        // The same name with another time is refused and opens nothing.
        activity = save("Tea", 0, 5, 0);
        assertEquals("TIMER NAME ALREADY EXISTS!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A name of only spaces trims to empty and is refused.
        save("  ", 0, 5, 0);
        assertEquals("ADD NAME OF TIMER!", ShadowToast.getTextOfLatestToast());
        // Only the first save reached the database.
        assertEquals(1, db.GetAllDown().size());
    }

    /**
     * The extra keys ListaTimer3 fills from a row, in column order from id to formatted total.
     */
    private static final String[] EXTRAS = {"id_down", "nome_down", "ora_down", "minuto_down", "secondo_down", "tempo_down"};

    /** ListaTimer3's dialog for the first row, answered with this button. */
    private static Intent fromList(int button) {
        // A new list screen on each call, so it reads the rows saved so far.
        Activity list = Robolectric.buildActivity(ListaTimer3.class).setup().get();
        tapRow(list, 0);
        // NEGATIVE opens Countdown2Activity and POSITIVE opens UpdateCountDown, as the test below
        // checks.
        clickLatestDialogButton(button);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void listOpensAndUpdatesWithTheRow() {
        db.AddNewDown("Tea", "0", "3", "30", "00:03:30");
        // Every extra is a string, the id included.
        String[] values = {"1", "Tea", "0", "3", "30", "00:03:30"};
        Intent open = fromList(AlertDialog.BUTTON_NEGATIVE);
        Intent update = fromList(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Countdown2Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(UpdateCountDown.class.getName(), update.getComponent().getClassName());
        for (int i = 0; i < EXTRAS.length; i++) {
            assertEquals(values[i], open.getStringExtra(EXTRAS[i]));
            assertEquals(values[i], update.getStringExtra(EXTRAS[i]));
        }
    }

    @Test
    public void savedCountdownRunsItsUpdatedTime() {
        // Saved through the screen at 3 s, then changed to 5 s in UpdateCountDown before it runs.
        save("Eggs", 0, 0, 3);
        Activity update = Robolectric.buildActivity(UpdateCountDown.class, fromList(AlertDialog.BUTTON_POSITIVE)).setup().get();
        assertEquals(3, ((NumberPicker) update.findViewById(R.id.secondsPicker)).getValue());
        pick(update, 0, 0, 5);
        update.findViewById(R.id.updateButton).performClick();

        // Built after the update, so the row's extras carry the new 5 s.
        Activity run = Robolectric.buildActivity(Countdown2Activity.class, fromList(AlertDialog.BUTTON_NEGATIVE)).setup().get();
        assertEquals("Eggs", text(run, R.id.nome_down));
        // Countdown2Activity formats the parsed parts: 5 s shows as 00:00:05.
        assertEquals("00:00:05", text(run, R.id.text_tempo));
        run.findViewById(R.id.startButton).performClick();
        // Countdown2Activity sends the same start action, with 5000 ms.
        runService(5000);
        idleSeconds(1);
        assertEquals("00:00:04", text(run, R.id.countdownText));
        // Five more seconds pass the end, so the finish broadcast sets the label to Start.
        idleSeconds(5);
        assertEquals("Start", text(run, R.id.startButton));
        // backScreen returns ListaTimer3 for this screen.
        run.findViewById(R.id.btn_back).performClick();
        assertEquals(ListaTimer3.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCountDownStoresPartsAndRefusesAnEmptyName() {
        db.AddNewDown("Tea", "0", "3", "30", "00:03:30");
        Activity update = Robolectric.buildActivity(UpdateCountDown.class, fromList(AlertDialog.BUTTON_POSITIVE)).setup().get();
        assertEquals(0, ((NumberPicker) update.findViewById(R.id.hoursPicker)).getValue());
        assertEquals(3, ((NumberPicker) update.findViewById(R.id.minutesPicker)).getValue());
        assertEquals(30, ((NumberPicker) update.findViewById(R.id.secondsPicker)).getValue());

        ((EditText) update.findViewById(R.id.nome_down)).setText("");
        // An empty name is refused, so the row keeps the name Tea.
        update.findViewById(R.id.updateButton).performClick();
        assertEquals("ADD NAME OF TIMER!", ShadowToast.getTextOfLatestToast());
        assertEquals("Tea", db.ViewDown("1").getString(1));

        ((EditText) update.findViewById(R.id.nome_down)).setText("Green tea");
        // The new parts are stored one per column as the strings 1, 2 and 3.
        pick(update, 1, 2, 3);
        update.findViewById(R.id.updateButton).performClick();
        Cursor row = db.ViewDown("1");
        assertEquals("Green tea", row.getString(1));
        assertEquals("1", row.getString(2));
        assertEquals("2", row.getString(3));
        assertEquals("3", row.getString(4));
    }

    @Test
    public void updateCountDownDeletesAfterYes() {
        // Two rows, so the delete must remove only the first.
        db.AddNewDown("Tea", "0", "3", "30", "00:03:30");
        db.AddNewDown("Eggs", "0", "6", "0", "00:06:00");
        Activity update = Robolectric.buildActivity(UpdateCountDown.class, fromList(AlertDialog.BUTTON_POSITIVE)).setup().get();
        update.findViewById(R.id.deleteButton).performClick();
        // Answering NEGATIVE keeps both rows.
        clickLatestDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, db.GetAllDown().size());

        update.findViewById(R.id.deleteButton).performClick();
        // POSITIVE deletes row 1 and opens CountdownActivity.
        clickLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, db.GetAllDown().size());
        assertEquals("Eggs", db.GetAllDown().get(0).get("nome_down"));
        assertEquals(CountdownActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertFalse(db.isExistsDown("Tea"));
    }
}
