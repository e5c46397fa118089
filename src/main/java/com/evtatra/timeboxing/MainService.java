/*
 * Runs a countdown inside a foreground service and keeps its notification and any local listeners
 * up to date. ACTION_START starts a CountDownTimer for the "millis" extra unless one is already
 * running. Each tick stores the remaining time, rewrites notification 1 with the time left as
 * mm:ss, and broadcasts ACTION_UPDATE_UI through LocalBroadcastManager. ACTION_STOP, or reaching
 * zero, cancels the timer, drops foreground state and stops the service. Both notification
 * versions send ACTION_STOP back here from their action button and open TimeBoxing when tapped.
 */
package com.evtatra.timeboxing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class MainService extends Service {

    public static final String ACTION_START = "com.evtatra.timeboxing.ACTION_START";
    public static final String ACTION_STOP = "com.evtatra.timeboxing.ACTION_STOP";
    /**
     * Receivers must register for this exact string to get the "millisUntilFinished" and
     * "isRunning" extras.
     */
    public static final String ACTION_UPDATE_UI = "com.evtatra.timeboxing.ACTION_UPDATE_UI";

    /**
     * Both notification builders and the channel created in onCreate share this id. The channel
     * must exist before either notification is posted.
     */
    private static final String CHANNEL_ID = "TimeBoxingChannel";
    private CountDownTimer countDownTimer;

    /**
     * Holds the last reported time left, so a restart with a null intent can rebroadcast it.
     */
    private long timeLeftInMillis;
    private boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it restarts a START_STICKY service. The timer
        // resumes reporting only if it is still marked running. Otherwise the service ends.
        if (intent == null) {
            if (isRunning) {
                showNotification(true);
                sendUIUpdate(timeLeftInMillis, isRunning);
            } else {
                stopSelf();
            }
            // START_NOT_STICKY here means the system does not restart the service again after this
            // path.
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            // A missing extra gives 0, which starts a countdown that finishes almost at once.
            long millis = intent.getLongExtra("millis", 0);
            // While a countdown is running, a second start keeps it and ignores the new millis.
            // Only the notification is posted again.
            if (!isRunning) {
                    startTimer(millis);
            }
            showNotification(true);
        } else if (ACTION_STOP.equals(action)) {
            stopTimer();
            showNotification(false);
            stopSelf();
        }
        // Sent after every command, including unknown actions, so listeners always get the current
        // state.
        sendUIUpdate(timeLeftInMillis, isRunning);

        return START_STICKY;
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Time Boxing",
                NotificationManager.IMPORTANCE_LOW
        );
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    private void showNotification(boolean isRunning) {
        Intent stopIntent = new Intent(this, MainService.class);
        stopIntent.setAction(ACTION_STOP);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. Request code 0
        // with FLAG_UPDATE_CURRENT reuses the same stop PendingIntent that updateNotificationTime
        // builds.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Time Boxing")
                .setContentText("Timer is " + (isRunning ? "Running" : "Stopped"))
                .setSmallIcon(R.drawable.ic_launcher_round)
                .setContentIntent(openScreenIntent())
                .setOngoing(isRunning)
                .setOnlyAlertOnce(true);

        if (isRunning) {
            // Only the running version gets a stop button, and only that version is marked
            // ongoing.
            builder.addAction(R.drawable.stop, "Close", stopPendingIntent);
        }
        // Id 1 matches the notify call in updateNotificationTime, so each tick replaces this
        // notification instead of adding another.
        startForeground(1, builder.build());
    }

    public void startTimer(long millis) {
        timeLeftInMillis = millis;

        // Any previous countdown is cancelled first, so two timers never tick into the same
        // fields.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks once per 1000 ms. Each tick updates the field, the notification and the UI
        // broadcast, in that order.
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateNotificationTime(millisUntilFinished);
                sendUIUpdate(millisUntilFinished, true);
            }

            @Override
            public void onFinish() {
                // stopTimer clears isRunning and removes the foreground notification before the
                // final 0 broadcast. stopSelf then ends the service.
                stopTimer();
                sendUIUpdate(0, false);
                stopSelf();
            }
        }.start();

        isRunning = true;
    }

    /**
     * Opens TimeBoxing from the notification.
     */
    private PendingIntent openScreenIntent() {
        Intent notificationIntent = new Intent(this, TimeBoxing.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing TimeBoxing instead of stacking a new
        // one on top of it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotificationTime(long millisUntilFinished) {
        Intent stopIntent = new Intent(this, MainService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String timeRemaining = formatTime(millisUntilFinished);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Time Boxing Timer")
                .setContentText("Remaining: " + timeRemaining)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(openScreenIntent())
                .addAction(android.R.drawable.ic_media_pause, "Stop", stopPendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(1, builder.build());
    }

    private String formatTime(long millis) {
        long seconds = (millis / 1000) % 60;
        // Minutes are not wrapped into hours. For example, 3,725,000 ms gives 3725 s, so seconds =
        // 3725 % 60 = 5 and minutes = 62, which shows as "62:05".
        long minutes = millis / (1000 * 60);
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isRunning = false;
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
    }

    private void sendUIUpdate(long millisUntilFinished, boolean isRunning) {
        Intent intent = new Intent(ACTION_UPDATE_UI);
        intent.putExtra("millisUntilFinished", millisUntilFinished);
        intent.putExtra("isRunning", isRunning);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopTimer already cancels the countdown. Nulling the field afterwards drops the
        // reference as the service is destroyed.
        stopTimer();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
