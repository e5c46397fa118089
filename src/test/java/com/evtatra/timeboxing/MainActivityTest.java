package com.evtatra.timeboxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensTheThreeTimers() {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.btn_time_boxing, R.id.btn_timer, R.id.btn_countdown};
        Class<?>[] screens = {TimeBoxing.class, TimerActivity.class, CountdownActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
