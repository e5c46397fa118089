/*
 * Runs a foreground stopwatch whose total survives pauses. Commands arrive as intent actions in
 * onStartCommand, which start, pause or reset the count, or stop the service. While the timer
 * runs, a runnable on the handler recomputes the total about once a second, mirrors it into static
 * fields, refreshes the ongoing notification and broadcasts the total under ACTION_UPDATE_UI. The
 * total is a buffer of finished runs plus the current run measured from startTime; pausing folds
 * the current run into the buffer, and resetting zeroes both. Each command ends by posting the
 * foreground notification with id 1.
 */
package com.evtatra.timeboxing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import java.util.Locale;

public class TimerService extends Service {

    // Variabili Timer
    private long startTime = 0L;
    /**
     * Length of the current run only, measured from startTime.
     */
    private long timeInMilliseconds = 0L;
    /**
     * Sum of runs ended by pauseTimer, so the next start resumes from it; runs of 30 s and 45 s
     * leave 75000 here.
     */
    private long timeSwapBuff = 0L;
    /**
     * Buffer plus current run; this is the value the notification text formats.
     */
    private long updatedTime = 0L;
    /**
     * Static mirrors of the total and running state, readable without binding since onBind returns
     * null; onDestroy zeroes both.
     */
    public static long currentUpdatedTime = 0L;
    public static boolean isTimerRunning = false;

    // notifica - avviato - pausa - notifica
    private Handler handler;
    private NotificationManager notificationManager;

    /**
     * Instance flag that gates the runnable, startTimer and pauseTimer; every change to it is
     * paired with the static isTimerRunning.
     */
    private boolean timerRunning = false;

    // Timer actions
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_RESET = "ACTION_RESET";
    /**
     * Broadcast action for the UI; the total in milliseconds travels in the long extra "time".
     */
    public static final String ACTION_UPDATE_UI = "ACTION_UPDATE_UI";

    // Actions for NotificationBroadcast
    public static final String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";

    // Channel ID for Notification
    public static final String CHANNEL_ID = "TimerServiceChannel";

    // Timer Runnable with UI broadcasting
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            // A tick that finds the flag cleared does nothing and does not re-post itself.
            if (timerRunning) {
                // elapsedRealtime keeps counting while the device is in deep sleep, so that time
                // is added to a run.
                timeInMilliseconds = SystemClock.elapsedRealtime() - startTime;
                // Example: buffer 75000 plus a current run of 12000 gives 87000, shown as
                // 00:01:27.
                updatedTime = timeSwapBuff + timeInMilliseconds;
                currentUpdatedTime = updatedTime;
                updateNotification();

                Intent updateIntent = new Intent(ACTION_UPDATE_UI);
                updateIntent.putExtra("time", updatedTime);
                sendBroadcast(updateIntent);

                // Self-rescheduling keeps ticks going until removeCallbacks or the flag stops
                // them; ticks may drift, but the shown time does not, because it is read from the
                // clock.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // The handler uses the looper of the thread running onCreate, the main thread, so ticks
        // and commands never run concurrently.
        handler = new Handler();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service may receive a null intent; then only the notification is
        // posted.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Unknown actions match no case and just reach the notification post below.
                switch (action) {
                    case ACTION_START:
                        startTimer();
                        break;
                    case ACTION_PAUSE:
                        pauseTimer();
                        break;
                    case ACTION_RESET:
                        resetTimer();
                        break;
                    case ACTION_STOP_SERVICE:
                        stopForeground(true);
                        stopSelf();
                        break;
                }
            }
        }

        // Uses the same id 1 as updateNotification, so later updates replace this foreground
        // notification instead of adding another.
        startForeground(1, buildNotification());
        // Asks the system to recreate the service after it is killed; a new instance starts with
        // all timer fields at zero.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so the runnable cannot touch the service after it is destroyed.
        handler.removeCallbacks(updateTimerThread);
        timerRunning = false;
        isTimerRunning = false;
        currentUpdatedTime = 0L;
        Log.d("TimerService", "Service destroyed");
    }

    // Create NotificationChannel
    private void createNotificationChannel() {
        NotificationChannel serviceChannel = new NotificationChannel(
                CHANNEL_ID,
                "Timer Service Channel",
                NotificationManager.IMPORTANCE_LOW
        );
        notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(serviceChannel);
    }

    // Build Notification
    private Notification buildNotification() {

        // Avviamo l'activity quando si apre
        Intent notificationIntent = new Intent(this, TimerActivity.class);
        // Tapping the notification brings an existing TimerActivity to the front instead of
        // stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        );


        // Sezione con intent per le azioni start, pause, reset, stopService
        Intent startIntent = new Intent(this, NotificationActionReceiver.class).setAction(ACTION_START);
        // Request codes 0 to 3 give each action its own PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes it on every rebuild.
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(
                this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Intent pauseIntent = new Intent(this, NotificationActionReceiver.class).setAction(ACTION_PAUSE);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(
                this, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Intent resetIntent = new Intent(this, NotificationActionReceiver.class).setAction(ACTION_RESET);
        PendingIntent resetPendingIntent = PendingIntent.getBroadcast(
                this, 2, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Intent stopServiceIntent = new Intent(this, NotificationActionReceiver.class).setAction(ACTION_STOP_SERVICE);
        PendingIntent stopServicePendingIntent = PendingIntent.getBroadcast(
                this, 3, stopServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // notifica
        String timerText = formatTime(updatedTime);

        // UI - notifica - icone
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Timer Running")
                .setContentText(timerText)
                .setSmallIcon(R.drawable.ic_launcher_round)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setStyle(new MediaStyle()); // Media-Style Notification

        // The Close action appears only while the timer is not running.
        if (!timerRunning) {
            builder.addAction(R.drawable.stop, "Close", stopServicePendingIntent);
        }

        return builder.build();
    }


    // Update Notification
    private void updateNotification() {
        // Same id as startForeground, so the shown notification is replaced, not duplicated.
        notificationManager.notify(1, buildNotification());
    }

    // Timer Aktionen
    private void startTimer()
    {
        // A start while already running is ignored, so startTime is not moved.
        if (!timerRunning) {
            startTime = SystemClock.elapsedRealtime();
            // Posted before the flag is set, but on the same thread, so the tick runs after this
            // method returns and sees timerRunning true.
            handler.postDelayed(updateTimerThread, 0);
            timerRunning = true;
            isTimerRunning = true;
            updateNotification();
            Log.d("TimerService", "Timer started");
        }
    }

    private void pauseTimer() {
        if (timerRunning) {
            // Adds the current run's time, measured now, to the buffer so the next start resumes
            // from the total.
            timeInMilliseconds = SystemClock.elapsedRealtime() - startTime;
            // Example: 30000 already buffered plus a 45000 run gives 75000.
            timeSwapBuff += timeInMilliseconds;
            handler.removeCallbacks(updateTimerThread);
            timerRunning = false;
            isTimerRunning = false;
            updateNotification();
            Log.d("TimerService", "Timer paused");
        }
    }

    private void resetTimer() {
        // Runs whether the timer is running or paused.
        handler.removeCallbacks(updateTimerThread);
        timerRunning = false;
        isTimerRunning = false;
        startTime = 0L;
        timeInMilliseconds = 0L;
        timeSwapBuff = 0L;
        updatedTime = 0L;
        currentUpdatedTime = 0L;
        updateNotification();

        // Broadcast update for UI
        Intent updateIntent = new Intent(ACTION_UPDATE_UI);
        // updatedTime is zero here, so listeners receive a zero total.
        updateIntent.putExtra("time", updatedTime);
        sendBroadcast(updateIntent);
        Log.d("TimerService", "Timer reset");
    }

    /**
     * Example: 3723000 ms gives 3723 s, 62 min and 1 h, then the remainders give "01:02:03"; hours
     * do not wrap, so %02d only sets a minimum width.
     */
    private String formatTime(long milliseconds) {
        int seconds = (int) (milliseconds / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
