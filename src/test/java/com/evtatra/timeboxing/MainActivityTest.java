/*
 * Clicks each launcher button in turn, checks that the started intent names the expected screen,
 * then builds that screen from the intent to confirm it starts without finishing.
 */
package com.evtatra.timeboxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher screen and the three timers its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensTheThreeTimers() {
        // Called before the loop builds CountdownActivity, which creates a MediaPlayer from a raw
        // sound in onCreate.
        TestSupport.registerSounds();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_time_boxing, R.id.btn_timer, R.id.btn_countdown};
        Class<?>[] screens = {TimeBoxing.class, TimerActivity.class, CountdownActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click records one intent, which is taken off in order.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
