/*
 * Robolectric tests of the stopwatch: TimerActivity's buttons, TimerService's elapsed-time count
 * and NotificationActionReceiver's forwarding. The service keeps its count in the static fields
 * currentUpdatedTime and isTimerRunning, which outlive each test's service, so setUp resets them.
 * Screen tests read the intents the activity started, while service tests drive a
 * ServiceController with action-only intents and advance the main looper's clock, including
 * simulated deep sleep.
 */
package com.evtatra.timeboxing;

import static com.evtatra.timeboxing.TestSupport.idleSeconds;
import static com.evtatra.timeboxing.TestSupport.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** The stopwatch: TimerActivity's buttons, TimerService's count and the notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

    @Before
    public void setUp() {
        // Without this reset, static state would carry over from an earlier test.
        TimerService.currentUpdatedTime = 0L;
        TimerService.isTimerRunning = false;
    }

    /**
     * Drains the started-service record, checks that every intent targets TimerService, and
     * returns the actions in order.
     */
    private static List<String> serviceActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : startedServices()) {
            assertEquals(TimerService.class.getName(), intent.getComponent().getClassName());
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void buttonsSendTheirActionsToTimerService() {
        Activity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // the screen's own update runs on every looper pass while it counts: no idling until paused
        activity.findViewById(R.id.startTimerButton).performClick();
        // Start disables itself while counting, and Pause enables it again.
        assertFalse(activity.findViewById(R.id.startTimerButton).isEnabled());
        activity.findViewById(R.id.pauseTimerButton).performClick();
        assertTrue(activity.findViewById(R.id.startTimerButton).isEnabled());
        activity.findViewById(R.id.stopTimerButton).performClick();
        // Stop resets the display to zero.
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.timerText)).getText().toString());
        assertEquals(List.of("ACTION_START", "ACTION_PAUSE", "ACTION_STOP_SERVICE"), serviceActions());
    }

    @Test
    public void screenCountsTimeTheDeviceSlept() {
        Activity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        activity.findViewById(R.id.startTimerButton).performClick();
        // Deep sleep moves the clock that counts sleep; showing a minute after a single task means
        // the screen's count includes time asleep.
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(1));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("00:01:00", ((TextView) activity.findViewById(R.id.timerText)).getText().toString());
        // Pausing ends the screen's repeated update before the test finishes.
        activity.findViewById(R.id.pauseTimerButton).performClick();
    }

    @Test
    public void onlyFinishingTheScreenStopsTheService() {
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
        controller.get().findViewById(R.id.startTimerButton).performClick();
        controller.get().findViewById(R.id.pauseTimerButton).performClick();
        // Recreating the screen, as a rotation does, sends no stop.
        controller.recreate(); // as on rotation
        assertEquals(List.of("ACTION_START", "ACTION_PAUSE"), serviceActions());
        controller.get().finish();
        // Only the destroy of a finishing screen sends ACTION_STOP_SERVICE.
        controller.pause().stop().destroy();
        assertEquals(List.of("ACTION_STOP_SERVICE"), serviceActions());
    }

    private static void send(ServiceController<TimerService> controller, String action) {
        // Every command uses start id 1; the service reacts to the action alone.
        controller.withIntent(new Intent(action)).startCommand(0, 1);
    }

    @Test
    public void serviceCountsElapsedTimeAcrossPauses() {
        ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class).create();
        send(controller, TimerService.ACTION_START);
        idleSeconds(3);
        // Three seconds of idling give exactly 3000 ms.
        assertEquals(3000L, TimerService.currentUpdatedTime);
        assertTrue(TimerService.isTimerRunning);

        send(controller, TimerService.ACTION_PAUSE);
        idleSeconds(5);
        // Five seconds paused add nothing.
        assertEquals(3000L, TimerService.currentUpdatedTime);
        assertFalse(TimerService.isTimerRunning);

        send(controller, TimerService.ACTION_START);
        idleSeconds(2);
        // Resuming continues from 3000: 3000 + 2000 = 5000.
        assertEquals(5000L, TimerService.currentUpdatedTime);

        send(controller, TimerService.ACTION_RESET);
        // Reset zeroes the count at once, and counting does not resume afterwards.
        assertEquals(0L, TimerService.currentUpdatedTime);
        idleSeconds(2);
        assertEquals(0L, TimerService.currentUpdatedTime);
    }

    @Test
    public void serviceCountsTimeSinceTheLastTickAndTimeAsleep() {
        ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class).create();
        send(controller, TimerService.ACTION_START);
        // Runs 2.5 s, then pauses and restarts; the half second since the last tick is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        send(controller, TimerService.ACTION_PAUSE);
        send(controller, TimerService.ACTION_START);
        idleSeconds(1);
        // 2500 + 1000 = 3500.
        assertEquals(3500L, TimerService.currentUpdatedTime);

        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(1));
        idleSeconds(1);
        // A minute asleep plus 1 s: 3500 + 60000 + 1000 = 64500.
        assertEquals(64500L, TimerService.currentUpdatedTime);
    }

    @Test
    public void stopServiceEndsTheCount() {
        ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class).create();
        send(controller, TimerService.ACTION_START);
        idleSeconds(2);
        send(controller, TimerService.ACTION_STOP_SERVICE);
        // The service stops itself, and after destroy the static count is zero and not running.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals(0L, TimerService.currentUpdatedTime);
        assertFalse(TimerService.isTimerRunning);
    }

    @Test
    public void receiverForwardsTheFourActionsAndDropsOthers() {
        NotificationActionReceiver receiver = new NotificationActionReceiver();
        List<String> actions = List.of("ACTION_START", "ACTION_PAUSE", "ACTION_RESET", "ACTION_STOP_SERVICE");
        for (String action : actions) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
        }
        // An unknown action and an intent with no action are dropped, so only the four known
        // actions are forwarded.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("ACTION_OTHER"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertEquals(actions, serviceActions());
    }
}
