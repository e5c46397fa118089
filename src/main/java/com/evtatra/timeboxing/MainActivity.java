/*
 * Launcher with three buttons, each starting one timer screen through an explicit intent:
 * TimeBoxing, the TimerActivity stopwatch and CountdownActivity. The launcher is never finished
 * here, so it stays behind whichever screen it opens.
 */
package com.evtatra.timeboxing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: opens the round timer, the stopwatch and the countdown.
 */
public class MainActivity extends AppCompatActivity {

    Button btn_time_boxing, btn_timer, btn_countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each id must exist in activity_main; otherwise findViewById returns null and setting the
        // listener below throws.
        btn_time_boxing = findViewById(R.id.btn_time_boxing);
        btn_timer = findViewById(R.id.btn_timer);
        btn_countdown = findViewById(R.id.btn_countdown);

        btn_time_boxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The target is named by class, so startActivity succeeds only if TimeBoxing is
                // declared in the manifest.
                intent.setClass(MainActivity.this, TimeBoxing.class);
                startActivity(intent);
            }
        });

        btn_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, TimerActivity.class);
                startActivity(intent);
            }
        });

        btn_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CountdownActivity.class);
                startActivity(intent);
            }
        });
    }
}
