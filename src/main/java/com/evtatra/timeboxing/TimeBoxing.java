/*
 * Runs a boxing-style interval timer in which a work countdown and a break countdown alternate
 * until the number of rounds shown in text_round has been worked. Sounds play at the start, when
 * three seconds of a phase remain, at each phase change and after the last round. Most state lives
 * in on-screen text: the round total, the completed-round count in text_count, and the work and
 * break lengths as "m:s" strings that the step buttons change in 5-second steps and each phase
 * rereads when it begins. The Start/Stop button calls StartTimer, which leads into
 * startCountdownWork; each phase's onFinish starts the other phase until the count reaches the
 * total, and resetCountdown cancels whichever CountDownTimer is current. MainService is driven
 * with ACTION_START and ACTION_STOP intents, and an options-menu dialog saves the current rounds
 * and times under a unique name through DbHandler.
 */
package com.evtatra.timeboxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Click listeners, CountDownTimer callbacks and MediaPlayer completion callbacks all run on the
 * main thread, because the timers and players are created there, so the fields below are read and
 * written without locking.
 */
public class TimeBoxing extends AppCompatActivity {

    int round = 0;
    /**
     * These are static, so the three snapshots are shared by every instance and outlive the
     * activity. They hold the rounds text and the "m:s" work and break texts. roundString is
     * refreshed in onCreate and before a save, while workString and breakString are also refreshed
     * by the step methods.
     */
    static String roundString;
    static String workString;
    static String breakString;
    Button btn_up,btn_down;
    /**
     * text_round holds the round total, kept between 1 and 100 by its buttons, and text_count
     * holds the rounds worked in the current run. Both are parsed as integers whenever a phase
     * ends, so they must always contain integer text.
     */
    TextView text_round,text_count,text_work,text_data;
    ImageView btn_back;
    ProgressBar progressBar;
    RotateAnimation makeVertical;
    ImageView img_boxe;
    String nome_workString;
    /**
     * This is the request code passed to requestPermissions and matched in
     * onRequestPermissionsResult; results carrying any other code are ignored there.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 101;


        //FLATLINE_SOUND WHISTLE
        MediaPlayer mediaPlayer1;
        //BEEP_SOUND BUZZER
        MediaPlayer mediaPlayer2;
        //BIG BEN LAST ROUND
        MediaPlayer mediaPlayer3;

    /**
     * Before each step this is set from text_round, so after a click it holds the previous total
     * while text_round shows the new one. The countdown logic reads text_round, not this field.
     */
    int count = 1;

    /**
     * This is the timer of the phase now running. Each phase replaces it with a new one, so
     * cancelling it in resetCountdown, pauseCountdown or onDestroy stops the only phase that can
     * still be ticking.
     */
    private CountDownTimer countDownTimer;
        /**
         * This is the remaining time of the current phase, updated on every tick. It is 0 before
         * any run, after a phase finishes and after a reset, and the progress methods draw both
         * the text and the bar from it.
         */
        private long timeLeftInMillis;
        /**
         * This is the full length of the current phase; the progress methods use it, in whole
         * seconds, as the bar maximum.
         */
        private long totalDurationMillis;
        /**
         * This is true while a phase countdown is scheduled. onFinish clears it and the next
         * phase's start sets it again, and the isTimerRunning() method reports it.
         */
        private boolean timerRunning;
        /**
         * updateCountdownWork and updateCountdownBreak format these fields. In the progress and
         * parsing methods, local variables with the same names shadow them.
         */
        int minutes;
        int seconds;
        /**
         * This mirrors the Start/Stop label and decides what the next click does. It is separate
         * from timerRunning, which is what the isTimerRunning() method returns despite the shared
         * name.
         */
        private boolean isTimerRunning = false;
        private Button StartButton,SparringUpButton,SparringDownButton,BreakUpButton,BreakDownButton;

        private TextView TimeTextView, SparringTimeTextView, BreakTimeTextView;

        /**
         * Wires the views and listeners, shows the current date, sets the defaults of one round
         * and zero worked, turns the progress bar vertical and preloads the three sounds, which
         * StartTimer later replaces.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_time_boxing);
            // The window keeps the screen on for as long as it is visible, so the countdown stays
            // in view without touching the device.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Verifica e richiedi i permessi per le notifiche
            checkAndRequestNotificationPermission();

            text_data = findViewById(R.id.text_data);
            Calendar c = Calendar.getInstance();
            // The date is formatted in the default locale as a two-digit day, an abbreviated month
            // name and a four-digit year, joined by hyphens.
            SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
            String datetime = dateformat.format(c.getTime());
            text_data.setText(datetime);

            // ROUND ROUNDS
            btn_up = findViewById(R.id.btn_up);
            btn_down = findViewById(R.id.btn_down);
            text_round = findViewById(R.id.text_round);

            TimeTextView = findViewById(R.id.TimeTextView);
            SparringTimeTextView = findViewById(R.id.SparringTimeTextView);
            BreakTimeTextView = findViewById(R.id.BreakTimeTextView);

            StartButton = findViewById(R.id.StartButton);
            // The button starts enabled and labelled Start, which matches isTimerRunning starting
            // as false.
            StartButton.setEnabled(true);
            StartButton.setText("Start");

            SparringUpButton = findViewById(R.id.SparringUpButton);
            SparringDownButton = findViewById(R.id.SparringDownButton);
            BreakUpButton = findViewById(R.id.BreakUpButton);
            BreakDownButton = findViewById(R.id.BreakDownButton);

            // These buttons stay enabled during a run. Each phase rereads its time text when it
            // starts, so an edit made mid-run applies from the next phase on.
            SparringUpButton.setEnabled(true);
            SparringDownButton.setEnabled(true);
            BreakUpButton.setEnabled(true);
            BreakDownButton.setEnabled(true);

            btn_up.setEnabled(true);
            // One round is the lowest value the down button can reach, so down starts disabled.
            btn_down.setEnabled(false);

            text_count = findViewById(R.id.text_count);
            // Defaults are a total of 1 round and "0" rounds worked; the onFinish handlers parse
            // both values as integers.
            count = 1;
            round = 0;
            text_round.setText(String.valueOf(count));
            text_count.setText("0");
            // PROGRESSBAR
            progressBar = findViewById(R.id.progressBar);
            setupProgressBarAnimation();
            // IMG
            img_boxe = findViewById(R.id.img_boxe);

            // ROUND ROUNDS
            btn_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The step starts from the displayed text rather than from count, so the view
                    // is the source of truth. For example, 99 becomes 100 and the up button is
                    // then disabled.
                    String roundText = text_round.getText().toString();
                    count = Integer.parseInt(roundText);
                    int newCount = count + 1;
                    btn_down.setEnabled(true); // Enable the down button when there's at least one round
                    text_round.setText(String.valueOf(newCount));
                    // The total cannot go above 100. The down handler re-enables up only when the
                    // total gets back to 1.
                    if(Integer.parseInt(text_round.getText().toString())==100){
                        btn_up.setEnabled(false);
                        btn_down.setEnabled(true);
                    }
                }
            });
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String roundText = text_round.getText().toString();
                    count = Integer.parseInt(roundText);
                    int newCount = count - 1;
                    text_round.setText(String.valueOf(newCount));
                    // When the total reaches 1, down is disabled and up enabled, so the total can
                    // never drop below one round. For example, 2 steps down to 1 and the two
                    // buttons swap state.
                    if(newCount == 1){
                        btn_up.setEnabled(true);
                        btn_down.setEnabled(false);
                    }
                }
            });

            btn_back = findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MainActivity is started without flags and this activity is not finished, so
                    // no countdown is cancelled by this click.
                    Intent intent = new Intent();
                    intent.setClass(TimeBoxing.this,MainActivity.class);
                    startActivity(intent);
                }
            });

            // Start the MainService
            Intent serviceIntent = new Intent(this, MainService.class);
            // This intent is sent during creation, before any countdown exists, so the millis
            // extra is 0. checkAndRequestNotificationPermission may already have sent the same
            // action.
            serviceIntent.setAction("com.evtatra.timeboxing.ACTION_START");
            serviceIntent.putExtra("millis", timeLeftInMillis);  // Passa i millisecondi correnti
            startService(serviceIntent);

            StartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When running, the countdown is reset before ACTION_STOP is sent. When
                    // stopped, ACTION_START is sent only if StartTimer began the countdown.
                    if (isTimerRunning) {
                        // Cancelling first makes sure no later onFinish can count a round or start
                        // the other phase after the user has stopped.
                        resetCountdown();
                        StartButton.setText("Start");
                        // Send stop action to MainService
                        Intent serviceIntent = new Intent(TimeBoxing.this, MainService.class);
                        serviceIntent.setAction("com.evtatra.timeboxing.ACTION_STOP");
                        startService(serviceIntent);
                        isTimerRunning = false;
                    } else if (StartTimer()) {
                        // This is reached only when StartTimer returned true. On false, the label
                        // and isTimerRunning stay as they were, so the next click tries to start
                        // again.
                        StartButton.setText("Stop");
                        // Start MainService
                        Intent serviceIntent = new Intent(TimeBoxing.this, MainService.class);
                        serviceIntent.setAction("com.evtatra.timeboxing.ACTION_START");
                        startService(serviceIntent);
                        isTimerRunning = true;
                    }
                }
            });

            SparringUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddSparringTime();
                }
            });

            SparringDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LessSparringTime();
                }
            });

            BreakUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddBreakTime();
                }
            });

            BreakDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lessBreakTime();
                }
            });
            // Save Rounds and Time for Upgrade
            roundString = text_round.getText().toString();

            // The snapshots are taken after the defaults are written, so the static strings match
            // the screen before any step button is pressed.
            workString = SparringTimeTextView.getText().toString();
            breakString = BreakTimeTextView.getText().toString();

            //Load Sounds
            mediaPlayer1 = MediaPlayer.create(this, R.raw.flatline_sound);
            // ding_sound is preloaded here, but StartTimer releases this player and loads beep in
            // its place before anything plays it.
            mediaPlayer2 = MediaPlayer.create(this, R.raw.ding_sound);
            mediaPlayer3 = MediaPlayer.create(this, R.raw.big_ben);
        }
        /**
         * On API 33 and above, the notification permission is checked first. If it is missing it
         * is requested, and the service is then started only from onRequestPermissionsResult on a
         * grant. If it is already granted, or on older versions, the service starts at once.
         */
        private void checkAndRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Verifica se la versione è 33 o superiore
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous; the answer arrives in onRequestPermissionsResult
                // under this request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_NOTIFICATION_PERMISSION);
            } else {
                // Permessi già concessi, avvia il servizio
                startTimerService();
            }
        } else {
            // Per versioni precedenti ad Android 13, avvia il servizio direttamente
            startTimerService();
        }
    }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
                // The length check covers an empty result array, as when the request is
                // interrupted. A denial starts nothing from this path.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permessi concessi, avvia il servizio
                    startTimerService();
                }
            }
        }

        /**
         * Sends ACTION_START with the current remaining time in the millis extra. It is called
         * only from the permission path; onCreate sends its own ACTION_START, and the Start button
         * sends ACTION_START without the extra.
         */
        private void startTimerService() {
            Intent serviceIntent = new Intent(this, MainService.class);
            serviceIntent.setAction("com.evtatra.timeboxing.ACTION_START");
            serviceIntent.putExtra("millis", timeLeftInMillis);  // Passa i millisecondi correnti
            startService(serviceIntent);
        }

        // New Create Timer
        public void showInsertTimerDialog() {
            // Builds the dialog from activity_alertdialog, with a name field and four buttons. It
            // is created before the listeners are set so they can dismiss it. Only a successful
            // save or the close button dismisses it; update and list open screens on top of it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("TIME BOXING");
            // Inflate the dialog layout
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.activity_alertdialog, null);
            builder.setView(dialogView);
            // Find EditText and Button in the inflated dialog view
            EditText inputEditText = dialogView.findViewById(R.id.nome_work);
            Button btn_save = dialogView.findViewById(R.id.btn_save);
            Button btn_update = dialogView.findViewById(R.id.btn_update);
            Button btn_list = dialogView.findViewById(R.id.btn_list);
            Button btn_close = dialogView.findViewById(R.id.btn_close);
            final AlertDialog dialog = builder.create();

            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is trimmed, so a name of only spaces counts as empty. The three
                    // static strings are refreshed from the screen before the checks, so the saved
                    // row matches what is displayed.
                    String timerName = inputEditText.getText().toString().trim();
                    roundString = text_round.getText().toString();
                    workString = SparringTimeTextView.getText().toString();
                    breakString = BreakTimeTextView.getText().toString();

                    if (timerName.isEmpty()) {
                        Toast.makeText(TimeBoxing.this, "Please enter a timer name", Toast.LENGTH_SHORT).show();
                    } else if (roundString.equals("0:0") || workString.equals("0:0")) {
                        Toast.makeText(TimeBoxing.this, "Please set Rounds and Work time", Toast.LENGTH_SHORT).show();
                    } else {
                        // Check if the timer name already exists
                        DbHandler dbHandler = new DbHandler(TimeBoxing.this);
                        // Names must be unique. A taken name only shows a toast and leaves the
                        // dialog open so another name can be entered.
                        if (dbHandler.isExists(timerName)) {
                            Toast.makeText(TimeBoxing.this, "TIMER NAME ALREADY EXISTS!", Toast.LENGTH_SHORT).show();
                        } else {
                            // add to database db_dailyworkout
                            dbHandler.AddNewWorkout(timerName, roundString, workString, breakString);
                            // view timer in database
                            Intent intent = new Intent(TimeBoxing.this, ListaTimer.class);
                            // The list screen opens before the dialog is dismissed, and the dialog
                            // stays open after every failed check.
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), "Details Inserted Successfully", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                }
            });


            // UPDATE button
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The update list opens without dismissing the dialog.
                   Intent intent = new Intent();
                   intent.setClass(TimeBoxing.this,ListaTimerUpdate.class);
                   startActivity(intent);
                }
            });

            // TIMER LIST button
            btn_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(TimeBoxing.this,ListaTimer.class);
                    startActivity(intent);
                }
            });

            // CLOSE DIALOG button
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.main, menu);
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            // action_menu opens the save dialog and also shows a toast. action_donate opens the
            // donation page through ACTION_VIEW in whichever app handles web links. True is
            // returned for any item, including ids neither branch matches.
            if (itemId == R.id.action_menu) {
                showInsertTimerDialog();
                Toast.makeText(this,"Under construction",Toast.LENGTH_SHORT).show();
            } else if (itemId == R.id.action_donate) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/donate/?hosted_button_id=YOUR_HOSTED_BUTTON_ID"));
                startActivity(browserIntent);
            }
            return true; // Return true because the menu item is handled
        }

        public void returnHome(){
            // CLEAR_TOP finishes the activities above an existing MainActivity in this task, this
            // one included, instead of stacking another copy on top the way btn_back does.
            Intent home_intent = new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home_intent);
        }

        /**
         * Adds 5 seconds to the "m:s" work text by converting to total seconds and formatting
         * again, so seconds carry into minutes: "1:58" is 118 s, plus 5 is 123, shown as "2:3".
         * Seconds are printed unpadded, which is the form the other methods parse and compare
         * against. Text that is not exactly two colon-separated parts, or that has a non-number
         * part, leaves the view unchanged and shows a toast. No upper limit is enforced.
         */
        private void AddSparringTime() {
            try {
                String[] timeSplit = SparringTimeTextView.getText().toString().split(":");
                if (timeSplit.length == 2) {
                    int mins = Integer.parseInt(timeSplit[0]);
                    int secs = Integer.parseInt(timeSplit[1]);
                    int totalSecs = mins * 60 + secs;
                    totalSecs += 5; // Aggiunge 5 secondi
                    // Calcoliamo minuti e secondi separatamente per mostrarli chiaramente
                    int newMins = totalSecs / 60;
                    int newSecs = totalSecs % 60;
                    // Assicuriamoci che la formattazione sia corretta senza zeri inutili
                    String timeLeft = String.format(Locale.getDefault(), "%d:%d", newMins, newSecs);
                    SparringTimeTextView.setText(timeLeft);
                    workString = timeLeft; // Aggiorna workString
                } else {
                    Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Subtracts 5 seconds from the work text, with a floor of 0:0, and updates workString. For
         * example, "1:2" is 62 s and becomes "0:57". Malformed text is handled as in
         * AddSparringTime.
         */
        private void LessSparringTime() {
            try {
                String workTime = SparringTimeTextView.getText().toString();
                String[] sparringSplit = workTime.split(":");
                if (sparringSplit.length == 2) {
                    int sparringMins = Integer.parseInt(sparringSplit[0]);
                    int sparringSecs = Integer.parseInt(sparringSplit[1]);
                    int sparringTotalSecs = sparringMins * 60 + sparringSecs;
                    // Controllo per evitare valori negativi
                    if (sparringTotalSecs <= 0) {
                        // A total already at zero or below, such as "0:00" or "-1:30" (which is
                        // -60 + 30 = -30), is normalised to the literal "0:0", so StartTimer's
                        // text check rejects it.
                        Toast.makeText(this, "Cannot decrease time further. Minimum is 0:0", Toast.LENGTH_SHORT).show();
                        SparringTimeTextView.setText("0:0");
                        workString = "0:0"; // Aggiorna workString al minimo
                        return;
                    }
                    // A result below zero is clamped. For example, "0:3" gives -2, which becomes 0
                    // and is shown as "0:0" with a toast.
                    sparringTotalSecs -= 5; // Tolti 5 secondi
                    if (sparringTotalSecs < 0) {
                        sparringTotalSecs = 0;
                        if (sparringMins * 60 + sparringSecs > 0) {
                            Toast.makeText(this, "Time set to minimum 0:0", Toast.LENGTH_SHORT).show();
                        }
                    }
                    int updatedSparringMins = sparringTotalSecs / 60;
                    int updatedSparringSecs = sparringTotalSecs % 60;
                    // Assicuriamoci che la formattazione sia corretta
                    String sparringTimeLeft;
                    // Zero is always written as the literal "0:0", the exact text that StartTimer
                    // and the save dialog compare against.
                    if (updatedSparringMins == 0 && updatedSparringSecs == 0) {
                        sparringTimeLeft = "0:0";
                    } else {
                        sparringTimeLeft = String.format(Locale.getDefault(), "%d:%d", updatedSparringMins, updatedSparringSecs);
                    }
                    SparringTimeTextView.setText(sparringTimeLeft);
                    workString = sparringTimeLeft; // Aggiorna workString
                } else {
                    Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Applies the same 5-second decrement and 0:0 floor as LessSparringTime to the break text
         * and breakString. For example, "0:5" reaches exactly 0 without clamping and is shown as
         * "0:0".
         */
        private void lessBreakTime() {
            try {
                String breakTime = BreakTimeTextView.getText().toString();
                String[] breakSplit = breakTime.split(":");
                if (breakSplit.length == 2) {
                    int breakMins = Integer.parseInt(breakSplit[0]);
                    int breakSecs = Integer.parseInt(breakSplit[1]);
                    int breakTotalSecs = breakMins * 60 + breakSecs;
                    // Controllo per evitare valori negativi
                    if (breakTotalSecs <= 0) {
                        // A zero or negative break is normalised to "0:0", which makes StartTimer
                        // refuse to start.
                        Toast.makeText(this, "Cannot decrease time further. Minimum is 0:0", Toast.LENGTH_SHORT).show();
                        BreakTimeTextView.setText("0:0");
                        breakString = "0:0"; // Aggiorna breakString al minimo
                        return;
                    }
                    breakTotalSecs -= 5; // Tolti 5 secondi
                    if (breakTotalSecs < 0) {
                        breakTotalSecs = 0;
                        if (breakMins * 60 + breakSecs > 0) {
                            Toast.makeText(this, "Time set to minimum 0:0", Toast.LENGTH_SHORT).show();
                        }
                    }
                    int updatedBreakMins = breakTotalSecs / 60;
                    int updatedBreakSecs = breakTotalSecs % 60;
                    // Assicuriamoci che la formattazione sia corretta
                    String breakTimeLeft;
                    if (updatedBreakMins == 0 && updatedBreakSecs == 0) {
                        breakTimeLeft = "0:0";
                    } else {
                        breakTimeLeft = String.format(Locale.getDefault(), "%d:%d", updatedBreakMins, updatedBreakSecs);
                    }
                    BreakTimeTextView.setText(breakTimeLeft);
                    breakString = breakTimeLeft; // Aggiorna breakString
                } else {
                    Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Adds 5 seconds to the break text the same way AddSparringTime does for work. For
         * example, "0:55" is 55 s, plus 5 is 60, shown as "1:0". breakString follows the view.
         */
        private void AddBreakTime() {
            try {
                String[] breakSplit = BreakTimeTextView.getText().toString().split(":");
                if (breakSplit.length == 2) {
                    int breakMins = Integer.parseInt(breakSplit[0]);
                    int breakSecs = Integer.parseInt(breakSplit[1]);
                    int breakTotalSecs = breakMins * 60 + breakSecs;
                    breakTotalSecs += 5; // Aggiunge 5 secondi
                    // Calcoliamo minuti e secondi separatamente per mostrarli chiaramente
                    int updatedBreakMins = breakTotalSecs / 60;
                    int updatedBreakSecs = breakTotalSecs % 60;

                    String breakTimeLeft = String.format(Locale.getDefault(), "%d:%d", updatedBreakMins, updatedBreakSecs);
                    BreakTimeTextView.setText(breakTimeLeft);
                    breakString = breakTimeLeft;
                } else {
                    Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Refuses to start when either the work or the break text is exactly "0:0". The comparison
         * is on the text, so an equivalent such as "0:00" passes here, and startCountdownWork then
         * shows 0:0 without counting. Returns false when it refuses.
         */
        private boolean StartTimer() {
            //FLATLINE_SOUND WHISTLE
            if (mediaPlayer1 != null) {
                // Each start releases and recreates all three players. onFinish and onDestroy
                // release and null them, resetCountdown only stops them, and a stopped MediaPlayer
                // must be prepared again before it can play.
                mediaPlayer1.release();
            }
            mediaPlayer1 = MediaPlayer.create(this, R.raw.flatline_sound);
            //BEEP_SOUND BUZZER
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
            }
            // The starting sound is beep, not the ding_sound loaded in onCreate.
            mediaPlayer2 = MediaPlayer.create(this, R.raw.beep);
            //BIG BEN LAST ROUND
            if (mediaPlayer3 != null) {
                mediaPlayer3.release();
            }
            mediaPlayer3 = MediaPlayer.create(this, R.raw.big_ben);

            String work = SparringTimeTextView.getText().toString();
            String break_t = BreakTimeTextView.getText().toString();

            if(work.equals("0:0") || break_t.equals("0:0")){
                Toast.makeText(this,"Please set Rounds and Work Time",Toast.LENGTH_SHORT).show();
                return false;
            }else {
                // Play beep for the first start
                mediaPlayer2.start();

                // The work text is read again here. text_count is not reset, so counting continues
                // from its current value, which is "0" after a reset or a completed run.
                String timeString = SparringTimeTextView.getText().toString();
                startCountdownWork(timeString);
                return true;
            }
        }
        // PROGRESSBAR
        private void setupProgressBarAnimation() {
            // Rotates the bar -90 degrees about its centre. fillAfter keeps the rotated state once
            // the animation ends, so the horizontal bar is drawn vertically with its start at the
            // bottom.
            makeVertical = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            makeVertical.setFillAfter(true);
            progressBar.startAnimation(makeVertical);
        }

        // PROGRESSBAR WORK TIME CHANGE COLOR
        private void updateProgressBarWork() {
            // Tints the bar green, rewrites the time text from timeLeftInMillis, and sets the bar
            // to whole seconds left out of whole seconds total, so the bar drains as the phase
            // runs. For example, 90 s of work with 45,300 ms left shows "0:45" and a progress of
            // 45 out of 90.
            progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green)));
            // Division truncates, so anything from 3,000 to 3,999 ms left reads "0:3", the exact
            // text the tick handlers look for.
            int minutes = (int) (timeLeftInMillis / 1000) / 60;
            int seconds = (int) (timeLeftInMillis / 1000) % 60;
            String timeFormatted = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
            TimeTextView.setText(timeFormatted);
            int totalSeconds = (int) (totalDurationMillis / 1000);
            int currentSeconds = (int) (timeLeftInMillis / 1000);
            progressBar.setMax(totalSeconds);
            progressBar.setProgress(currentSeconds);
        }

        // PROGRESSBAR BREAK TIME CHANGE COLOR
        private void updateProgressBarBreak() {
            // Behaves like updateProgressBarWork, but the tint is red to mark the break.
            progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red)));
            int minutes = (int) (timeLeftInMillis / 1000) / 60;
            int seconds = (int) (timeLeftInMillis / 1000) % 60;
            String timeFormatted = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
            TimeTextView.setText(timeFormatted);
            int totalSeconds = (int) (totalDurationMillis / 1000);
            int currentSeconds = (int) (timeLeftInMillis / 1000);
            progressBar.setMax(totalSeconds);
            progressBar.setProgress(currentSeconds);
        }

    // Timer : WORK TIME
        public void startCountdownWork(String timeString) {
            // Runs one work phase from an "m:s" text. A length of zero or less, as from unparsable
            // text or "0:00", only shows 0:0 and empties the bar: no timer starts, timerRunning is
            // left as it was and no next phase follows.
            long durationMillis = parseTimeStringToMillis(timeString);
            if (durationMillis <= 0) {
                TimeTextView.setText("0:0");
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                return;
            }
            // Both values are set before the first redraw, so the bar starts full with max equal
            // to progress.
            totalDurationMillis = durationMillis;
            timeLeftInMillis = durationMillis;
            // Update UI immediately with the initial time
            updateCountdownWork();
            // updateCountdownWork only applies white text and the minutes and seconds fields; this
            // call then overwrites the text from timeLeftInMillis.
            updateProgressBarWork();

            // The timer ticks every 1000 ms for the whole phase. Its callbacks run on the main
            // thread, so they update the views directly.
            countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining time is stored first, because the redraw reads this field, and
                    // the 0:3 check below reads the text that the redraw writes.
                    timeLeftInMillis = millisUntilFinished;
                    // Call updateCountdownWork to refresh the TimeTextView (TIMER)
                    updateCountdownWork();
                    updateProgressBarWork();

                    // FLATLINE SOUND AT 0:3
                    if (TimeTextView.getText().toString().equals("0:3")) {
                        // 1) Stop and release any existing mediaPlayer1
                        if (mediaPlayer1 != null) {
                            // This runs on the tick whose text reads 0:3. Stopping and releasing
                            // any previous player first keeps two flatline sounds from
                            // overlapping.
                            mediaPlayer1.stop();
                            mediaPlayer1.release();
                            mediaPlayer1 = null;
                        }
                        // 2) Create and play the file once
                        mediaPlayer1 = MediaPlayer.create(TimeBoxing.this, R.raw.flatline_sound);
                        if (mediaPlayer1 != null) {
                            mediaPlayer1.start();
                            // 3) Set a listener to release as soon as the audio finishes
                            mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The player releases itself when playback ends and the field
                                    // is cleared, so later code finds null rather than a released
                                    // player.
                                    mp.release();
                                    mediaPlayer1 = null;
                                }
                            });
                        }
                    }
                }
                @Override
                public void onFinish() {
                    // A finished work phase counts as one round. For example, with 3 rounds the
                    // count goes to 1 and then 2, with a break after each, and at 3 the run ends
                    // without a final break.
                    timeLeftInMillis = 0;
                    timerRunning = false;

                    // Get current progress and total rounds
                    int currentProgress = Integer.parseInt(text_count.getText().toString());
                    currentProgress++;  // Increment round counter
                    String updatedProgress = String.valueOf(currentProgress);
                    text_count.setText(updatedProgress);

                    // Get total rounds for comparison
                    int totalRounds = Integer.parseInt(text_round.getText().toString());

                    // Release all MediaPlayers to prevent memory leaks
                    if (mediaPlayer1 != null) {
                        // All players are released and nulled before the next sound is created, so
                        // afterwards only the new player exists and nothing later touches a
                        // released one.
                        mediaPlayer1.release();
                        mediaPlayer1 = null;
                    }
                    if (mediaPlayer2 != null) {
                        mediaPlayer2.release();
                        mediaPlayer2 = null;
                    }
                    if (mediaPlayer3 != null) {
                        mediaPlayer3.release();
                        mediaPlayer3 = null;
                    }

                    // Check if this is the last round
                    if (currentProgress >= totalRounds) {
                        // Play completion sound (Big Ben)
                        mediaPlayer3 = MediaPlayer.create(TimeBoxing.this, R.raw.big_ben);
                        // On the last round, Big Ben plays, the count goes back to "0", the button
                        // shows Start and the service receives ACTION_STOP, so the next click
                        // starts a fresh run.
                        mediaPlayer3.start();

                        // Reset text counter
                        text_count.setText("0");

                        // Update Start button and timer state
                        StartButton.setText("Start");
                        isTimerRunning = false;

                        // Also stop the service if it's running
                        Intent serviceIntent = new Intent(TimeBoxing.this, MainService.class);
                        serviceIntent.setAction("com.evtatra.timeboxing.ACTION_STOP");
                        startService(serviceIntent);
                    }

                    // Only continue to rest period if we haven't reached the total rounds
                    if (currentProgress < totalRounds) {
                        // The bell marks the switch to the break. The break text is reread here,
                        // so a change made during work takes effect now.
                        mediaPlayer2 = MediaPlayer.create(TimeBoxing.this, R.raw.bell_ring);
                        mediaPlayer2.start();

                        // Start rest (break) countdown
                        String timeString = BreakTimeTextView.getText().toString();
                        startCountdownBreak(timeString);
                    }
                }
            }.start();
            // This is set after start(), so every phase that begins, including one started from
            // the other phase's onFinish, is recorded as running.
            timerRunning = true;
        }
        @Override
        protected void onDestroy() {
            // The current phase is cancelled first so no tick or onFinish runs against the
            // destroyed views; then the three players are released and nulled.
            super.onDestroy();
            // Release all MediaPlayers to prevent memory leaks
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mediaPlayer1 != null) {
                mediaPlayer1.release();
                mediaPlayer1 = null;
            }
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            if (mediaPlayer3 != null) {
                mediaPlayer3.release();
                mediaPlayer3 = null;
            }
        }
        // Timer : BREAK TYPE
        public void startCountdownBreak(String timeString) {
            // Runs one break phase the same way startCountdownWork runs a work phase, including
            // the same early return for a zero length, but tinted red.
            long durationMillis = parseTimeStringToMillis(timeString);
            if (durationMillis <= 0) {
                TimeTextView.setText("0:0");
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                return;
            }
            totalDurationMillis = durationMillis;
            timeLeftInMillis = durationMillis;
            // Update UI immediately with the initial time
            updateCountdownBreak();
            // updateCountdownBreak above only sets white text and the field values; this call
            // writes the real remaining time. During ticks, this call alone redraws the text.
            updateProgressBarBreak();

            countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // This must come before the 0:3 check, because that check reads the text this
                    // redraw writes.
                    timeLeftInMillis = millisUntilFinished;
                    updateProgressBarBreak();

                    // FLATLINE SOUND AT 0:3
                    if (TimeTextView.getText().toString().equals("0:3")) {
                        // 1) Stop and release any existing mediaPlayer1
                        if (mediaPlayer1 != null) {
                            // Plays the same single flatline at 0:3 as the work phase, replacing
                            // any player still sounding.
                            mediaPlayer1.stop();
                            mediaPlayer1.release();
                            mediaPlayer1 = null;
                        }
                        // 2) Create and play the file once
                        mediaPlayer1 = MediaPlayer.create(TimeBoxing.this, R.raw.flatline_sound);
                        if (mediaPlayer1 != null) {
                            mediaPlayer1.start();
                            // 3) Set a listener to release as soon as the audio finishes
                            mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer1 = null;
                                }
                            });
                        }
                    }
                }
                @Override
                public void onFinish() {
                    // A break does not count a round; the count is read and written back
                    // unchanged.
                    timeLeftInMillis = 0;
                    timerRunning = false;

                    // Get current progress and total rounds
                    int currentProgress = Integer.parseInt(text_count.getText().toString());
                    String currentProgressString = String.valueOf(currentProgress);
                    text_count.setText(currentProgressString);

                    // Get total rounds for comparison
                    int totalRounds = Integer.parseInt(text_round.getText().toString());

                    // Release all MediaPlayers to prevent memory leaks
                    if (mediaPlayer1 != null) {
                        mediaPlayer1.release();
                        mediaPlayer1 = null;
                    }
                    if (mediaPlayer2 != null) {
                        mediaPlayer2.release();
                        mediaPlayer2 = null;
                    }
                    if (mediaPlayer3 != null) {
                        mediaPlayer3.release();
                        mediaPlayer3 = null;
                    }

                    // Check if this is the last round (after break)
                    if (currentProgress >= totalRounds) {
                        // Play completion sound (Big Ben)
                        mediaPlayer3 = MediaPlayer.create(TimeBoxing.this, R.raw.big_ben);
                        // A break starts only while the count is below the total, so this branch
                        // is reached only if text_round was lowered during the break. It then ends
                        // the run exactly as after the last work phase.
                        mediaPlayer3.start();

                        // Reset text counter
                        text_count.setText("0");

                        // Update Start button and timer state
                        StartButton.setText("Start");
                        isTimerRunning = false;

                        // Also stop the service if it's running
                        Intent serviceIntent = new Intent(TimeBoxing.this, MainService.class);
                        serviceIntent.setAction("com.evtatra.timeboxing.ACTION_STOP");
                        startService(serviceIntent);
                    }

                    // Only continue to round period if we haven't reached the total rounds
                    if (currentProgress < totalRounds) {
                        // The beep marks the return to work. The work text is reread, and the
                        // round count stays as it is until that phase ends.
                        mediaPlayer2 = MediaPlayer.create(TimeBoxing.this, R.raw.beep);
                        mediaPlayer2.start();

                        // Start work countdown
                        String timeString = SparringTimeTextView.getText().toString();
                        startCountdownWork(timeString);
                    }
                }
            }.start();
            timerRunning = true;
        }
        /**
         * Cancels the current phase and clears timerRunning, but keeps timeLeftInMillis,
         * totalDurationMillis and the display. isTimerRunning and the button label are left
         * unchanged.
         */
        public void pauseCountdown() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                timerRunning = false;
            }
        }

        /**
         * Cancels the countdown and zeroes the state and progress bar. The players are only
         * stopped here. They are released in StartTimer, onFinish and onDestroy.
         */
        public void resetCountdown() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            //Reset vars
            timeLeftInMillis = 0;
            timerRunning = false;
            // The button-side flag is cleared too, so the next Start click calls StartTimer.
            // Zeroing text_count below makes the next run count from round one, while text_round
            // and both time texts keep their values.
            isTimerRunning = false;
            // Reset all UI elements
            text_count.setText("0");             // Reset round counter
            progressBar.setProgress(0);        // Reset progress bar
            progressBar.setSecondaryProgress(0);
            // Stop all sounds
            if (mediaPlayer1 != null) mediaPlayer1.stop();
            if (mediaPlayer2 != null) mediaPlayer2.stop();
            if (mediaPlayer3 != null) mediaPlayer3.stop();
        }

        /**
         * Formats the minutes and seconds fields and sets the text to white. In each caller,
         * updateProgressBarWork runs immediately afterwards and replaces this text with the value
         * from timeLeftInMillis.
         */
        private void updateCountdownWork() {
            String timeFormatted = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
            TimeTextView.setText(timeFormatted);
            TimeTextView.setTextColor(Color.WHITE);
        }

        /**
         * Works like updateCountdownWork. startCountdownBreak calls it once before its timer
         * starts, and updateProgressBarBreak then replaces the text.
         */
        private void updateCountdownBreak() {
            String timeFormatted = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
            TimeTextView.setText(timeFormatted);
            TimeTextView.setTextColor(Color.WHITE);
        }

        /**
         * Turns "m:s" into milliseconds: "2:30" gives (2*60 + 30)*1000 = 150,000. Text without
         * exactly two colon-separated parts, or with a non-number part, gives 0, which both
         * countdown starters treat as "no phase". Negative parts parse, and a negative result is
         * likewise refused. The product is computed in int and widened on return, so it is exact
         * only while the total seconds stay under 2,147,483.
         */
        private long parseTimeStringToMillis(String timeString) {
            try {
                String[] timeSplit = timeString.split(":");
                if (timeSplit.length == 2) {
                    int minutes = Integer.parseInt(timeSplit[0]);
                    int seconds = Integer.parseInt(timeSplit[1]);
                    return (minutes * 60 + seconds) * 1000;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return 0; // Default to 0 if parsing fails
        }
        /**
         * Reports timerRunning, meaning whether a phase countdown is scheduled, not the
         * isTimerRunning field that tracks the button. It is false after a pause, a reset or a
         * completed run.
         */
        public boolean isTimerRunning() {
            return timerRunning; // Returns true if the timer is running
        }

        /**
         * This is 0 before the first run and after a reset or a finished phase. During a pause it
         * keeps the value from the last tick.
         */
        public long getTimeLeftInMillis() {
            return timeLeftInMillis; // Returns the time left in milliseconds for service usage
        }
    }
