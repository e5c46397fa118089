/*
 * Countdown screen whose timing lives in CountdownService: Start sends the total in milliseconds,
 * Stop sends a stop action, and the screen only redraws what the service broadcasts back. onCreate
 * calls setupTime before looking up any shared view, so a subclass can choose the layout and the
 * source of the time; getTotalMillis and backScreen are the other two methods a subclass
 * overrides. The receivers are registered only between onResume and onPause, and each onResume
 * asks the service for its status, so a countdown that is already running is shown again.
 */
package com.evtatra.timeboxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Countdown screen. The time set on the pickers runs in CountdownService, which reports the
 * remaining time through local broadcasts; the time can also be saved under a name in DbHandler3.
 */
public class CountdownActivity extends AppCompatActivity {

    EditText nome_down;
    Button startButton, save, btn_list;
    NumberPicker hoursPicker, minutesPicker, secondsPicker;
    TextView countdownText, text_data;
    ImageView btn_back;
    /**
     * Created once in onCreate, played by finishedReceiver and released in onDestroy.
     */
    MediaPlayer mediaPlayer3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findViewById below, because it calls setContentView; whichever
        // layout it sets must hold text_data, countdownText, startButton and btn_back.
        setupTime();
        // Keeps the display on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // data today
        text_data = findViewById(R.id.text_data);
        Calendar c = Calendar.getInstance();
        // The pattern has no explicit Locale, so the month abbreviation follows the device's
        // default locale.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
        text_data.setText(dateformat.format(c.getTime()));

        countdownText = findViewById(R.id.countdownText);
        startButton = findViewById(R.id.startButton);
        mediaPlayer3 = MediaPlayer.create(this, R.raw.big_ben);

        // BACK
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // backScreen picks the target, so Countdown2Activity goes back to ListaTimer3
                // instead of MainActivity; this activity is not finished here.
                intent.setClass(CountdownActivity.this, backScreen());
                startActivity(intent);
            }
        });

        // Start sends the total to CountdownService, Stop ends it
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serviceIntent = new Intent(CountdownActivity.this, CountdownService.class);
                // The button's label is the only record of the running state: "Stop" means this
                // click or updateReceiver marked a countdown as running, so the click stops it
                // instead of starting a second one.
                if (startButton.getText().toString().equals("Stop")) {
                    serviceIntent.setAction(CountdownService.ACTION_STOP_TIMER);
                    startService(serviceIntent);
                    // The label flips at once, without waiting for a broadcast from the service.
                    startButton.setText("Start");
                    return;
                }
                // In Countdown2Activity this parses the saved parts, so a saved countdown of zero
                // length is refused here as well.
                long totalTime = getTotalMillis();
                // With all three pickers at 0 the toast is shown, nothing is sent to the service
                // and the label stays Start.
                if (totalTime == 0) {
                    Toast.makeText(CountdownActivity.this, "Please set the countdown time", Toast.LENGTH_SHORT).show();
                    return;
                }
                serviceIntent.setAction(CountdownService.ACTION_START_TIMER);
                // Milliseconds under the "totalTime" key; e.g. 0 h 1 min 0 s gives 60000.
                serviceIntent.putExtra("totalTime", totalTime);
                startService(serviceIntent);
                startButton.setText("Stop");
            }
        });
    }

    /**
     * Sets the layout and the views that pick the time. Countdown2Activity takes the time from a
     * saved countdown instead.
     */
    void setupTime() {
        // Only this layout has the pickers, the name field and the save and list buttons, so these
        // fields stay null in Countdown2Activity.
        setContentView(R.layout.countdown_layout);
        hoursPicker = findViewById(R.id.hoursPicker);
        minutesPicker = findViewById(R.id.minutesPicker);
        secondsPicker = findViewById(R.id.secondsPicker);
        nome_down = findViewById(R.id.nome_down);
        save = findViewById(R.id.save);
        btn_list = findViewById(R.id.btn_list);
        setupPickers(hoursPicker, minutesPicker, secondsPicker);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces counts as empty, and leading or trailing
                // spaces are never stored.
                String nome_downString = nome_down.getText().toString().trim();
                DbHandler3 dbHandler = new DbHandler3(CountdownActivity.this);
                if (nome_downString.isEmpty()) {
                    Toast.makeText(CountdownActivity.this, "ADD NAME OF TIMER!", Toast.LENGTH_SHORT).show();
                } else if (dbHandler.isExistsDown(nome_downString)) {
                    Toast.makeText(CountdownActivity.this, "TIMER NAME ALREADY EXISTS!", Toast.LENGTH_SHORT).show();
                } else {
                    // The three parts are stored as strings, which Countdown2Activity later
                    // parses, together with the formatted total; e.g. 0, 3, 30 and "00:03:30".
                    dbHandler.AddNewDown(nome_downString, String.valueOf(hoursPicker.getValue()),
                            String.valueOf(minutesPicker.getValue()), String.valueOf(secondsPicker.getValue()),
                            formatTime(getTotalMillis()));
                    Intent intent = new Intent(CountdownActivity.this, ListaTimer3.class);
                    // Opens the saved list; this screen is not finished and stays behind it.
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Details Inserted Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CountdownActivity.this, ListaTimer3.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Hours are limited to 0 to 23, and minutes and seconds to 0 to 59, in white text.
     * UpdateCountDown sets up its pickers the same way.
     */
    static void setupPickers(NumberPicker hoursPicker, NumberPicker minutesPicker, NumberPicker secondsPicker) {
        // With these bounds the largest picked total is 23:59:59, which is 86399 s.
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);

        // NumberPicker change TextColor
        hoursPicker.setTextColor(Color.WHITE);
        minutesPicker.setTextColor(Color.WHITE);
        secondsPicker.setTextColor(Color.WHITE);
    }

    long getTotalMillis() {
        // The long multipliers keep the sum in long; e.g. 1 h 2 min 3 s gives (3600 + 120 + 3) *
        // 1000 = 3723000 ms.
        return (hoursPicker.getValue() * 3600L + minutesPicker.getValue() * 60L + secondsPicker.getValue()) * 1000;
    }

    Class<?> backScreen() {
        // Countdown2Activity overrides this to return ListaTimer3.
        return MainActivity.class;
    }

    /**
     * HH:mm:ss, as CountdownService's notification shows the remaining time.
     */
    static String formatTime(long millis) {
        // Partial seconds are dropped, e.g. 2999 ms shows 00:00:02, and hours are not wrapped at
        // 24, e.g. 90000000 ms gives 90000 s and shows 25:00:00.
        int secs = (int) (millis / 1000);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60);
    }

    /**
     * Redraws on each ACTION_UPDATE_COUNTDOWN: the remaining time, plus the label taken from
     * "timerRunning", so a pause or a status reply sets the label back to Start or Stop. Missing
     * extras read as 0 and false.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            countdownText.setText(formatTime(intent.getLongExtra("timeLeft", 0)));
            startButton.setText(intent.getBooleanExtra("timerRunning", false) ? "Stop" : "Start");
        }
    };

    /**
     * On ACTION_TIMER_FINISHED only the label and the sound change; the remaining-time text is
     * left to the update broadcasts.
     */
    private BroadcastReceiver finishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startButton.setText("Start");
            mediaPlayer3.start();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Because the receivers are registered only while the screen is in front, broadcasts sent
        // in the meantime are missed; the status request below lets the screen catch up.
        manager.registerReceiver(updateReceiver, new IntentFilter(CountdownService.ACTION_UPDATE_COUNTDOWN));
        manager.registerReceiver(finishedReceiver, new IntentFilter(CountdownService.ACTION_TIMER_FINISHED));
        // A countdown already running (as when opened from the notification) reports its state
        Intent statusIntent = new Intent(this, CountdownService.class);
        statusIntent.setAction(CountdownService.ACTION_GET_STATUS);
        // Sent on every resume, whether or not a countdown is running; a running service answers
        // with an update broadcast that redraws the time and label.
        startService(statusIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters exactly the two receivers that onResume registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishedReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded and nulled so the player is released only once.
        if (mediaPlayer3 != null) {
            mediaPlayer3.release();
            mediaPlayer3 = null;
        }
    }
}
