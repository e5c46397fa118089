/*
 * Shows a count-up stopwatch as hours, minutes and seconds while TimerService is sent matching
 * start, pause and stop actions. Start, pause and stop each send an action string to TimerService
 * and also drive a local Handler loop that redraws the text from SystemClock.elapsedRealtime().
 * Elapsed time is kept in two parts: timeSwapBuff holds time from earlier runs and
 * timeInMilliseconds holds the current run since startTime. On creation and on resume the screen
 * reads TimerService.isTimerRunning and TimerService.currentUpdatedTime to restore its text and
 * buttons, and while resumed it listens for "ACTION_UPDATE_UI" broadcasts carrying a "time" extra.
 */
package com.evtatra.timeboxing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class TimerActivity extends AppCompatActivity {

    private TextView timerText;

    private Button startButton, pauseButton, stopButton;

    ImageView btn_back;

    private Handler handler;

    /**
     * elapsedRealtime value at the latest start; reset to 0 by stop.
     */
    private long startTime = 0L;
    private long timeInMilliseconds = 0L;
    /**
     * Sum of all finished runs; pause adds the current run to it so the next start continues from
     * there.
     */
    private long timeSwapBuff = 0L;
    /**
     * timeSwapBuff plus the current run, which is the value shown.
     */
    private long updatedTime = 0L;
    private boolean isTimerRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        // Inizializza le view
        timerText = findViewById(R.id.timerText);
        startButton = findViewById(R.id.startTimerButton);
        pauseButton = findViewById(R.id.pauseTimerButton);
        stopButton = findViewById(R.id.stopTimerButton);

        // Gestione torna indietro -----------------------------------------------------------------------------------------
        btn_back = findViewById(R.id.btn_back);

        // Torna indietro
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                // Opens MainActivity as a new screen without finishing this one, so the stop in
                // onDestroy is not reached here.
                intent.setClass(TimerActivity.this, MainActivity.class);
                TimerActivity.this.startActivity(intent);
            }
        });
        //------------------------------------------------------------------------------------------------------------------------

        // Assicurati che l'UI sia aggiornata con lo stato attuale del timer
        updateTimerText(TimerService.currentUpdatedTime);
        isTimerRunning = TimerService.isTimerRunning;
        updateButtonsState();

        // Inizializzazione iniziale dei pulsanti
        pauseButton.setEnabled(false);
        stopButton.setEnabled(false);

        // The no-argument Handler binds to the thread running onCreate, the main thread, so
        // updateTimerThread can touch the views.
        handler = new Handler();

        startButton.setOnClickListener(v -> startTimer());
        pauseButton.setOnClickListener(v -> pauseTimer());
        stopButton.setOnClickListener(v -> stopTimer());
    }

    // FUNZIONI SULLA GESTIONE DEI BOTTONI E DEL TIMER
    private void startTimer() {
        if (!isTimerRunning) {
            Intent intent = new Intent(this, TimerService.class);
            intent.setAction("ACTION_START");
            startService(intent);
            // elapsedRealtime keeps advancing during deep sleep, so the local display keeps up
            // with wall time.
            startTime = SystemClock.elapsedRealtime();
            // Delay 0 draws the first value at once.
            handler.postDelayed(updateTimerThread, 0);
            startButton.setEnabled(false);
            pauseButton.setEnabled(true);
            stopButton.setEnabled(true);
            isTimerRunning = true;
        }
    }

    private void pauseTimer() {
        if (isTimerRunning) {
            Intent intent = new Intent(this, TimerService.class);
            intent.setAction("ACTION_PAUSE");
            startService(intent);
            // Example: after 10 s of running, timeSwapBuff becomes 10000; the next start resets
            // startTime, so three seconds later the display reads 00:00:13.
            timeSwapBuff += timeInMilliseconds;
            // Removing the callback freezes the display at the paused value.
            handler.removeCallbacks(updateTimerThread);
            isTimerRunning = false;
            startButton.setEnabled(true);
            // Stop stays enabled so a paused time can still be cleared.
            pauseButton.setEnabled(false);
        }
    }

    private void stopTimer() {
        // There is no running check, so stop also clears a paused timer; the action is a plain
        // string literal with no shared constant.
        Intent intent = new Intent(this, TimerService.class);
        intent.setAction("ACTION_STOP_SERVICE");
        startService(intent);
        isTimerRunning = false;
        handler.removeCallbacks(updateTimerThread);
        // All four counters return to 0 so the next start counts from zero.
        startTime = 0L;
        timeInMilliseconds = 0L;
        timeSwapBuff = 0L;
        updatedTime = 0L;
        timerText.setText("00:00:00");
        startButton.setEnabled(true);
        pauseButton.setEnabled(false);
        stopButton.setEnabled(false);
    }

    // Runnable per aggiornare il testo del timer
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            // Recomputing from elapsedRealtime on each pass keeps the display right even when a
            // pass runs late.
            timeInMilliseconds = SystemClock.elapsedRealtime() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // Example: updatedTime 3725000 gives 3725 s, 62 min and 1 h; after the remainders the
            // text is "01:02:05".
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            int hrs = mins / 60;
            secs = secs % 60;
            mins = mins % 60;
            timerText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, mins, secs));
            handler.postDelayed(this, 0);
        }
    };

    // Mostra la notifica del timer
    private void showNotification(int minutes, int seconds) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "timer_channel";
        NotificationChannel channel = new NotificationChannel(channelId, "Timer Notifications", NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
        Intent intent = new Intent(this, TimerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, channelId)
                .setContentTitle("Timer Running")
                .setContentText(String.format("%02d:%02d", minutes, seconds))
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        notificationManager.notify(1, builder.build());
    }

    // Rimuove la notifica del timer
    private void stopForegroundService() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Finishing the screen also sends the stop action, so the service's timer ends along with
        // it. A screen destroyed only to be recreated, as on rotation, leaves the timer running.
        if (isFinishing()) {
            stopTimer();
        }
        // Clears any pending pass of the loop so it no longer writes to this screen's views.
        if (handler != null && updateTimerThread != null) {
            handler.removeCallbacks(updateTimerThread);
        }
    }

    private BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("ACTION_UPDATE_UI".equals(action)){
                // Only the "time" extra is read; when it is missing the text shows 00:00:00.
                long updatedTime = intent.getLongExtra("time",0);
                updateTimerText(updatedTime);
            }
        }
    };




    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("ACTION_UPDATE_UI");
        // From API 33 the flag-taking overload is used, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uiUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uiUpdateReceiver, filter);
        }
        // Aggiorna lo stato dell'UI quando la Activity diventa visibile
        isTimerRunning = TimerService.isTimerRunning;
        updateTimerText(TimerService.currentUpdatedTime);
        updateButtonsState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only live while the screen
        // is in front.
        unregisterReceiver(uiUpdateReceiver);
    }

    private void updateTimerText(long time) {
        int secs = (int) (time / 1000);
        int mins = secs / 60;
        int hrs = mins / 60;
        secs = secs % 60;
        mins = mins % 60;
        timerText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, mins, secs));
    }

    private void updateButtonsState() {
        if (isTimerRunning) {
            startButton.setEnabled(false);
            pauseButton.setEnabled(true);
            stopButton.setEnabled(true);
        } else {
            startButton.setEnabled(true);
            // When stopped, pause and stop stay enabled only if the service still holds elapsed
            // time above zero, as after a pause.
            pauseButton.setEnabled(TimerService.currentUpdatedTime > 0);
            stopButton.setEnabled(TimerService.currentUpdatedTime > 0);
        }
    }

}
