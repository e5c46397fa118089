/*
 * Robolectric tests that drive the TimeBoxing activity through its buttons and menu, then check
 * TextViews, toasts, started services and the database. The countdown only moves when idleSeconds
 * advances the main looper clock, so each assertion sits at a known number of elapsed seconds.
 * setUp registers media info before it builds the activity, then drains the started-service queue
 * so each test sees only intents it caused. The tests assume the defaults 1 round, 3:0 work and
 * 1:0 break.
 */
package com.evtatra.timeboxing;

import static com.evtatra.timeboxing.TestSupport.idleSeconds;
import static com.evtatra.timeboxing.TestSupport.startedService;
import static com.evtatra.timeboxing.TestSupport.startedServices;
import static com.evtatra.timeboxing.TestSupport.tickNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The round timer screen: its settings, its rounds, saving a workout and the menu. */
@RunWith(RobolectricTestRunner.class)
public class TimeBoxingTest {

    /**
     * A fresh activity is built for every test by setUp.
     */
    private TimeBoxing activity;

    @Before
    public void setUp() {
        TestSupport.registerSounds();
        activity = Robolectric.buildActivity(TimeBoxing.class).setup().get();
        // Discards service intents sent during activity setup.
        startedServices();
    }

    /**
     * Reads from this test's activity, unlike TestSupport.text, which takes any activity.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void roundsStayBetweenOneAndHundred() {
        // Rounds start at 1 with down disabled; 99 presses of up reach 100 and disable up, and 99
        // presses of down return to 1 and re-enable up.
        Button up = activity.findViewById(R.id.btn_up);
        Button down = activity.findViewById(R.id.btn_down);
        assertEquals("1", text(R.id.text_round));
        assertFalse(down.isEnabled());
        click(R.id.btn_up, 99);
        assertEquals("100", text(R.id.text_round));
        assertFalse(up.isEnabled());
        click(R.id.btn_down, 99);
        assertEquals("1", text(R.id.text_round));
        assertFalse(down.isEnabled());
        assertTrue(up.isEnabled());
    }

    @Test
    public void workAndBreakStepFiveSecondsWithCarryAndFloor() {
        TextView work = activity.findViewById(R.id.SparringTimeTextView);
        TextView pause = activity.findViewById(R.id.BreakTimeTextView);
        // Times are "m:s" with unpadded seconds: 0:58 plus 5 s is 63 s, shown as 1:3, and minus 5
        // s gives 0:58 again; 0:55 plus 5 s shows 1:0.
        work.setText("0:58");
        click(R.id.SparringUpButton, 1);
        assertEquals("1:3", text(R.id.SparringTimeTextView));
        click(R.id.SparringDownButton, 1);
        assertEquals("0:58", text(R.id.SparringTimeTextView));
        pause.setText("0:55");
        click(R.id.BreakUpButton, 1);
        assertEquals("1:0", text(R.id.BreakTimeTextView));

        // 0:3 minus 5 s would be negative, so it floors at 0:0 with one toast, and a second press
        // at 0:0 shows a different toast.
        pause.setText("0:3");
        click(R.id.BreakDownButton, 1);
        assertEquals("0:0", text(R.id.BreakTimeTextView));
        assertEquals("Time set to minimum 0:0", ShadowToast.getTextOfLatestToast());
        click(R.id.BreakDownButton, 1);
        assertEquals("0:0", text(R.id.BreakTimeTextView));
        assertEquals("Cannot decrease time further. Minimum is 0:0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithNoWorkTimeIsRefused() {
        ((TextView) activity.findViewById(R.id.SparringTimeTextView)).setText("0:0");
        // With zero work time, Start only shows a toast: the label stays Start, no service starts,
        // and 5 s later the count and time are still 0, so no countdown was scheduled.
        click(R.id.StartButton, 1);
        assertEquals("Please set Rounds and Work Time", ShadowToast.getTextOfLatestToast());
        assertEquals("Start", text(R.id.StartButton));
        assertTrue(startedServices().isEmpty());
        idleSeconds(5);
        assertEquals("0", text(R.id.text_count));
        assertEquals("0:0", text(R.id.TimeTextView));

        ((TextView) activity.findViewById(R.id.SparringTimeTextView)).setText("0:10");
        click(R.id.StartButton, 1); // starts, not the stop path
        assertEquals("Stop", text(R.id.StartButton));
        // The big display starts from the work time.
        assertEquals("0:10", text(R.id.TimeTextView));
    }

    @Test
    public void startReleasesThePlayersItReplaces() {
        // The players are captured before Start; each must be in END, the state a release leaves
        // it in, once Start has created new ones.
        MediaPlayer[] earlier = {activity.mediaPlayer1, activity.mediaPlayer2, activity.mediaPlayer3};
        click(R.id.StartButton, 1);
        for (MediaPlayer player : earlier) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void tickNotificationStillOpensTheTimer() {
        // The 5 s countdown seen after 1 s; the content intent must bring back the TimeBoxing
        // screen.
        Notification notification = tickNotification(MainService.class, MainService.ACTION_START);
        assertEquals("Remaining: 00:04", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TimeBoxing.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void startRunsWorkBreakWorkThenStops() {
        click(R.id.btn_up, 1); // two rounds of 3:0 work and 1:0 break
        click(R.id.StartButton, 1);
        assertEquals("Stop", text(R.id.StartButton));
        assertNotNull(startedService(MainService.ACTION_START));
        assertEquals("3:0", text(R.id.TimeTextView));

        // After 60 s of the 3:0 work, 2:0 remains.
        idleSeconds(60);
        assertEquals("2:0", text(R.id.TimeTextView));
        // 180 s in, work round 1 ends, the count becomes 1 and the 1:0 break starts.
        idleSeconds(120);
        assertEquals("1", text(R.id.text_count));
        assertEquals("1:0", text(R.id.TimeTextView)); // the break
        idleSeconds(60);
        assertEquals("1", text(R.id.text_count));
        assertEquals("3:0", text(R.id.TimeTextView)); // work again
        // Moving between rounds starts no further service.
        assertTrue(startedServices().isEmpty());

        // After 180 s more, round 2 of 2 ends; no break follows, the count resets to 0, the button
        // returns to Start and ACTION_STOP goes to MainService.
        idleSeconds(180);
        assertEquals("0", text(R.id.text_count));
        assertEquals("Start", text(R.id.StartButton));
        Intent stop = startedService(MainService.ACTION_STOP);
        assertEquals(MainService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void stopDuringARunResetsAndStopsTheService() {
        // Two rounds, so 200 s falls 20 s into the break after round 1.
        click(R.id.btn_up, 1);
        click(R.id.StartButton, 1);
        idleSeconds(200);
        assertEquals("1", text(R.id.text_count));
        // The same button, now labelled Stop, ends the run early.
        click(R.id.StartButton, 1);
        assertEquals("Start", text(R.id.StartButton));
        assertEquals("0", text(R.id.text_count));
        assertNotNull(startedService(MainService.ACTION_STOP));
    }

    private Dialog openSaveDialog() {
        // The menu item opens the save dialog, read back as the latest dialog.
        shadowOf(activity).clickMenuItem(R.id.action_menu);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveWorkoutStoresItOnceUnderItsName() {
        // Uses the same application database the activity writes to, and it starts empty in each
        // test.
        DbHandler db = new DbHandler(activity);
        Dialog dialog = openSaveDialog();
        assertTrue(dialog.isShowing());

        // An empty name is refused and nothing is stored.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter a timer name", ShadowToast.getTextOfLatestToast());
        assertTrue(db.GetAllWorkout().isEmpty());

        // Rounds go from 1 to 3 while the dialog is open, so the save uses the values on screen at
        // click time; the padded name is stored trimmed.
        click(R.id.btn_up, 2);
        ((EditText) dialog.findViewById(R.id.nome_work)).setText(" Sparring ");
        dialog.findViewById(R.id.btn_save).performClick();
        // A successful save closes the dialog and opens ListaTimer.
        assertFalse(dialog.isShowing());
        assertEquals(ListaTimer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, db.GetAllWorkout().size());
        android.database.Cursor row = db.ViewWorkout(db.GetAllWorkout().get(0).get("id"));
        // The columns in order are name, rounds, work, break.
        assertEquals("Sparring", row.getString(1));
        assertEquals("3", row.getString(2));
        assertEquals("3:0", row.getString(3));
        assertEquals("1:0", row.getString(4));

        dialog = openSaveDialog();
        ((EditText) dialog.findViewById(R.id.nome_work)).setText("Sparring");
        // The trimmed name already exists, so a second save is refused and the row count stays at
        // 1.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("TIMER NAME ALREADY EXISTS!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.GetAllWorkout().size());
    }

    @Test
    public void donateOpensTheDonationAddress() {
        // The donate item starts an ACTION_VIEW intent whose data string must match the fixed
        // address exactly.
        shadowOf(activity).clickMenuItem(R.id.action_donate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.paypal.com/donate/?hosted_button_id=YOUR_HOSTED_BUTTON_ID", intent.getDataString());
    }
}
