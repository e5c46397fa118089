/*
 * Runs one countdown as a started foreground service, driven by intent actions that onStartCommand
 * receives: start, pause, stop and a status query. An Android CountDownTimer ticks about once a
 * second. On each tick the service stores the remaining time, broadcasts it in-process with
 * LocalBroadcastManager and redraws its notification under one fixed ID. Two fields hold the whole
 * state: remaining milliseconds and a running flag, and both the broadcasts and the notification
 * text read them. When the count reaches zero, or on stop, the service posts a final status,
 * leaves the foreground and stops itself, and onDestroy then cancels the timer and the
 * notification.
 */
package com.evtatra.timeboxing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class CountdownService extends Service {

    /**
     * START, PAUSE, STOP and GET_STATUS are commands handled in onStartCommand; UPDATE_COUNTDOWN
     * and TIMER_FINISHED are the actions of the local broadcasts this service sends out.
     */
    public static final String ACTION_START_TIMER = "com.evtatra.timeboxing.ACTION_START_TIMER";
    public static final String ACTION_PAUSE_TIMER = "com.evtatra.timeboxing.ACTION_PAUSE_TIMER";
    public static final String ACTION_STOP_TIMER = "com.evtatra.timeboxing.ACTION_STOP_TIMER";
    public static final String ACTION_UPDATE_COUNTDOWN = "com.evtatra.timeboxing.ACTION_UPDATE_COUNTDOWN";
    public static final String ACTION_TIMER_FINISHED = "com.evtatra.timeboxing.ACTION_TIMER_FINISHED";
    public static final String ACTION_GET_STATUS = "com.evtatra.timeboxing.ACTION_GET_STATUS";

    /**
     * The same ID is used to create the channel and in every notification builder, so the channel
     * has to exist before any notification is posted.
     */
    private static final String CHANNEL_ID = "CountdownChannel";
    /**
     * One ID serves startForeground, each notify and the cancel in onDestroy, so every update
     * replaces the same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 123;

    private CountDownTimer countDownTimer;
    /**
     * Set to the full duration on start, overwritten by each tick, kept unchanged on pause and set
     * to 0 on finish or stop.
     */
    private long timeLeftInMillis;
    /**
     * Selects the notification text, whether it is ongoing and whether it carries a Stop button,
     * and is reported in every status broadcast.
     */
    private boolean timerRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before any command can reach startForeground, so
        // CHANNEL_ID already names an existing channel when the first notification is posted.
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_START_TIMER:
                    // A missing extra yields 0, and a zero or negative duration is ignored, so
                    // such a command leaves any running timer untouched.
                    long totalTime = intent.getLongExtra("totalTime", 0);
                    if (totalTime > 0) {
                        startTimer(totalTime);
                    }
                    break;
                case ACTION_PAUSE_TIMER:
                    pauseTimer();
                    break;
                case ACTION_STOP_TIMER:
                    stopTimer();
                    break;
                // Reports the current state without changing it, so a screen that opens later can
                // catch up.
                case ACTION_GET_STATUS:
                    sendStatusUpdate();
                    break;
            }
        }
        // The system will not recreate the service after killing it, so a countdown lost that way
        // is not resumed.
        return START_NOT_STICKY;
    }

    private void startTimer(long totalTime) {
        // Cancelling any previous timer keeps a single timer ticking; a new start also resets the
        // remaining time to the new total rather than continuing the old one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timeLeftInMillis = totalTime;
        // Ticks arrive about every 1000 ms on the thread that created the timer;
        // millisUntilFinished is the time still left, e.g. about 59,000 one tick into a 60,000 ms
        // run.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                sendStatusUpdate();
                updateNotification();
            }

            @Override
            public void onFinish() {
                // State is cleared before the status broadcast so listeners see 0 ms and not
                // running; stopSelf then leads to onDestroy.
                timerRunning = false;
                timeLeftInMillis = 0;
                sendStatusUpdate();
                sendTimerFinishedBroadcast(); // Invia il broadcast di fine timer
                stopForeground(true);
                stopSelf();
            }
        }.start();
        // Set before the notification is built, so it reads "Time Remaining", is ongoing and
        // includes the Stop button.
        timerRunning = true;
        startForeground(NOTIFICATION_ID, buildNotification().build());
    }

    private void startForeground(int notificationId, NotificationCompat.Builder builder) {
        // Calcola il tempo rimanente in formato HH:mm:ss
        int hours = (int) (timeLeftInMillis / 1000) / 3600;
        int minutes = ((int) (timeLeftInMillis / 1000) % 3600) / 60;
        int seconds = (int) (timeLeftInMillis / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        // Crea l'intent per avviare l'attività CountdownActivity
        Intent notificationIntent = new Intent(this, CountdownActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Crea la notifica di foreground con il contenuto appropriato
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Countdown Running")
                .setContentText(timerRunning ? "Time Remaining: " + timeLeftFormatted : "Timer in pause: " + timeLeftFormatted)
                .setSmallIcon(R.drawable.ic_launcher_round)
                .setContentIntent(pendingIntent)
                .setOngoing(timerRunning) // Se il timer è in esecuzione, rendi la notifica persistente
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }

    /**
     * The timer is cancelled but timeLeftInMillis keeps the last tick value; a later
     * ACTION_START_TIMER starts over from whatever totalTime it carries.
     */
    private void pauseTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerRunning = false;
        sendStatusUpdate();
        // The redrawn notification reads "Timer in pause", is no longer ongoing and has no Stop
        // button.
        updateNotification(); // Assicurati che la notifica rifletta il tempo aggiornato
    }

    /**
     * Also reached from the notification's Stop button, whose PendingIntent sends
     * ACTION_STOP_TIMER back to this service.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerRunning = false;
        timeLeftInMillis = 0;
        // The broadcast goes out before stopSelf, so listeners get the zero, not-running state
        // while the service is still alive.
        sendStatusUpdate();
        stopForeground(true);
        stopSelf();
    }

    private void sendStatusUpdate() {
        Intent intent = new Intent(ACTION_UPDATE_COUNTDOWN);
        // Receivers read "timeLeft" (long, ms) and "timerRunning" (boolean); LocalBroadcastManager
        // delivers only within this app's process.
        intent.putExtra("timeLeft", timeLeftInMillis);
        intent.putExtra("timerRunning", timerRunning);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // Invia l'intent locale
    }

    private void sendTimerFinishedBroadcast() {
        // Carries no extras; receivers learn only that the countdown reached zero, right after the
        // matching zero status update.
        Intent intent = new Intent(ACTION_TIMER_FINISHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // Invia l'intent per il broadcast di fine timer
    }

    private void createNotificationChannel() {
        CharSequence channelName = "Countdown Timer Channel"; // Nome del canale
        String channelDescription = "Channel for countdown timer notifications"; // Descrizione del canale
        int importance = NotificationManager.IMPORTANCE_LOW; // Importanza del canale

        // Crea il canale di notifica
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
        channel.setDescription(channelDescription); // Imposta la descrizione del canale

        // Ottieni il servizio di notifica e crea il canale
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel); // Crea il canale
        }
    }

    private NotificationCompat.Builder buildNotification() {
        // Calcola il tempo rimanente in formato HH:mm:ss
        int hours = (int) (timeLeftInMillis / 1000) / 3600;
        int minutes = ((int) (timeLeftInMillis / 1000) % 3600) / 60;
        int seconds = (int) (timeLeftInMillis / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        // Crea l'intent per avviare l'attività CountdownActivity
        Intent notificationIntent = new Intent(this, CountdownActivity.class);
        // Tapping the notification body opens CountdownActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Crea l'intent per l'azione di stop
        Intent stopIntent = new Intent(this, CountdownService.class);
        stopIntent.setAction(ACTION_STOP_TIMER);
        // Tapping Stop delivers ACTION_STOP_TIMER to onStartCommand; FLAG_UPDATE_CURRENT keeps a
        // single PendingIntent for request code 0, updating its extras.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Crea la notifica con il contenuto appropriato
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Countdown Running")
                .setContentText(timerRunning ? "Time Remaining: " + timeLeftFormatted : "Timer in pause: " + timeLeftFormatted)
                .setSmallIcon(R.drawable.ic_launcher) // Usa l'icona della tua app
                .setContentIntent(pendingIntent)
                .setOngoing(timerRunning) // Se il timer è in esecuzione, rendi la notifica persistente
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // Aggiungi il pulsante di stop solo se il timer è in esecuzione
        if (timerRunning) {
            notificationBuilder.addAction(R.drawable.stop, "Stop", stopPendingIntent);
        }

        return notificationBuilder;
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Posting under NOTIFICATION_ID replaces the notification in place; this runs on every
            // tick and on pause.
            notificationManager.notify(NOTIFICATION_ID, buildNotification().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this cancel, a running timer would keep delivering ticks to a destroyed service.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Rimuovi la notifica di foreground quando il servizio viene distrutto
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Clears the notification whatever path led here, including a paused one that
            // stopForeground never removed.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started through intents; binding returns no interface.
        return null;
    }
}
