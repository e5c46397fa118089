/*
 * Runs a countdown in a foreground service and keeps a notification and any listening screens in
 * step with it. An intent with ACTION_START and a "millis" extra starts a CountDownTimer, and
 * ACTION_STOP cancels it and stops the service. On each one-second tick the service stores the
 * remaining time in timeLeftInMillis, rewrites the notification under id 1 and sends a local
 * broadcast with the remaining milliseconds and the running flag. The notification title comes
 * from TimeBoxingView.getTitoloNotifica(), and tapping the notification reopens TimeBoxingView.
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

// classe che implementa il servizio in background:   TIME BOXING
public class TimeBoxingService extends Service {

    // definizione delle azioni per il servizio
    public static final String ACTION_START = "com.example.timeboxingapp.ACTION_START";
    public static final String ACTION_STOP = "com.example.timeboxingapp.ACTION_STOP";
    public static final String ACTION_UPDATE_UI = "com.example.timeboxingapp.ACTION_UPDATE_UI";
    private CountDownTimer countDownTimer;
    /**
     * Last known remaining time, refreshed on every tick and reported by the restart and stop
     * paths through sendUIUpdate.
     */
    private long timeLeftInMillis;
    private String notificationTitle = "Time Boxing Timer"; // Default title for the notification
    private boolean isRunning = false; // Flag per monitorare lo stato del timer
    private static final String CHANNEL_ID = "TimeBoxingChannel";

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before any notification is built with CHANNEL_ID, so it is
        // created once here, ahead of any onStartCommand call.
        createNotificationChannel();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent means the system recreated the service after START_STICKY; isRunning is
        // only true here if startTimer already ran on this same instance.
        if (intent == null) {
            // Il servizio è stato avviato dal sistema dopo un'uccisione
            if (isRunning) {
                showNotification(true);
                sendUIUpdate(timeLeftInMillis, isRunning); // Aggiorna l'UI se ci sono listener
            } else {
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            // A missing extra yields 0 milliseconds.
            long millis = intent.getLongExtra("millis", 0);

            // A start request during a running countdown keeps the current one and ignores the new
            // duration.
            if (!isRunning) {
                startTimer(millis);
            }

            // Goes to the foreground on every start request, whether or not a new timer was
            // created.
            showNotification(true);

        } else if (ACTION_STOP.equals(action)) {
            // stopTimer removes the foreground notification, then showNotification(false) posts a
            // non-ongoing one without the Close action before the service stops.
            stopTimer();
            showNotification(false);
            stopSelf();
        }

        // Runs for every intent, including unknown actions, so listeners always get the current
        // state.
        sendUIUpdate(timeLeftInMillis, isRunning);

        return START_STICKY; // indica che il servizio in background può essere riavviato
    }

    private void createNotificationChannel() {
        // IMPORTANCE_LOW posts without sound, and the channel's visible name is the default
        // notificationTitle.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, notificationTitle, NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(notificationChannel);
        }
    }


    private void showNotification(boolean isRunning) {
        Intent stop = new Intent(this, TimeBoxingService.class);
        stop.setAction(ACTION_STOP);
        // Request code 0 with FLAG_UPDATE_CURRENT is also used by updateNotificationTime, so both
        // build the same PendingIntent, which delivers ACTION_STOP back to onStartCommand.
        PendingIntent pStop = PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String nome = TimeBoxingView.getTitoloNotifica();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(nome)
                .setContentText("Timer is " + (isRunning ? "Running" : "Stopped"))
                .setSmallIcon(R.drawable.ic_launcher_round)
                .setContentIntent(openScreenIntent())
                .setOngoing(isRunning)
                .setOnlyAlertOnce(true); // Assicura che la notifica non produca suoni ogni volta che viene aggiornata

        if (isRunning) {
            notificationBuilder.addAction(R.drawable.stop, "Close", pStop);
        }

        // Id 1 is the same id updateNotificationTime uses, so tick updates replace this
        // notification instead of adding another.
        startForeground(1, notificationBuilder.build());
    }


    public void startTimer(long millis) {
        timeLeftInMillis = millis;
        // Cancelling first keeps two countdowns from ticking and broadcasting at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateNotificationTime(millisUntilFinished);
                sendUIUpdate(millisUntilFinished, true);
            }

            @Override
            public void onFinish() {
                // At zero the service leaves the foreground, reports 0 and not running, and ends
                // itself.
                stopTimer();
                sendUIUpdate(0, false);
                stopSelf();
            }
        }.start();
        isRunning = true; // Aggiorna lo stato quando il timer è avviato
    }

    /**
     * Opens TimeBoxingView from the notification.
     */
    private PendingIntent openScreenIntent() {
        Intent notificationIntent = new Intent(this, TimeBoxingView.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // SINGLE_TOP with CLEAR_TOP reuses a TimeBoxingView already on the stack instead of
        // opening a second copy.
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotificationTime(long millisUntilFinished) {
        Intent stop = new Intent(this, TimeBoxingService.class);
        stop.setAction(ACTION_STOP);
        PendingIntent pStop = PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String nome = TimeBoxingView.getTitoloNotifica();
        String timeRemaining = formatTime(millisUntilFinished);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(nome)
                .setContentText("Remaining: " + timeRemaining)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(openScreenIntent())
                .addAction(android.R.drawable.ic_media_pause, "Stop", pStop)
                .setOngoing(true)
                .setOnlyAlertOnce(true); // Assicura che la notifica non produca suoni ogni volta che viene aggiornata

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notifying with id 1 rewrites the foreground notification in place on each tick.
        manager.notify(1, builder.build());
    }

    private String formatTime(long millis) {
        // Minutes are not wrapped into hours: 125000 ms gives 125 s, so 2 min 5 s and "02:05",
        // while 3900000 ms gives "65:00".
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isRunning = false; // Aggiorna lo stato quando il timer è fermato
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);
    }

    private void sendUIUpdate(long millisUntilFinished, boolean isRunning) {
        Intent intent = new Intent(ACTION_UPDATE_UI);
        intent.putExtra("millisUntilFinished", millisUntilFinished);
        intent.putExtra("isRunning", isRunning);
        // Local broadcasts reach only receivers registered through LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Ritorna null se non stai usando binding
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Assicurati di rilasciare le risorse solo quando non hai più bisogno del timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // After cancelling, the timer reference is dropped so no tick callback is kept past
            // the service's end.
            countDownTimer = null;
        }
    }
}
