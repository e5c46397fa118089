/*
 * Runs an interval timer screen that alternates a work countdown and a break countdown for a
 * chosen number of rounds, plays a sound at each change of phase and keeps the display on.
 * onCreate loads the round count, the work time and the break time from the launching intent into
 * text views, and later steps read those text views again rather than the stored strings, so edits
 * made with the plus and minus buttons take effect when the next phase starts. The Start button
 * calls StartTimer, which calls startCountdownWork. Each phase's onFinish then starts the other
 * phase through startCountdownWork or startCountdownBreak, until text_count, which goes up once
 * per finished work phase, reaches the round count. The fields countDownTimer, timeLeftInMillis
 * and totalDurationMillis hold the phase in progress, and the three MediaPlayer fields are
 * released and recreated at phase changes. TimeBoxingService is sent start and stop actions
 * alongside the countdown.
 */
package com.evtatra.timeboxing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeBoxingView extends AppCompatActivity {
    private Button StartButton;
    private TextView TimeTextView;
    private TextView SparringTimeTextView;
    private TextView BreakTimeTextView;
    private CountDownTimer countDownTimer;
    private Button  SparringUpButton;
    private Button  SparringDownButton;
    private Button  BreakUpButton;
    private Button BreakDownButton;
    private boolean isRunning = true;
    TextView text_round,text_work,text_data;
    int round=0;
    int count=1;
    int final_count;
    String roundString;
    String idString ;
    /**
     * Static, so all instances share it: each onCreate overwrites it with the "nome_work" extra,
     * and getTitoloNotifica reads it without needing an instance.
     */
    static String nome_workString;
    String workString;
    String breakString;
    String dataString;
    ProgressBar progressBar;
    ImageView img_boxe,btn_back;
    RotateAnimation makeVertical;
    int endTime=250;
    /**
     * Counts the work phases finished in the current run and stores that count as text. The work
     * onFinish parses it and adds one, and both resetCountdown and the end of a run write "0"
     * back.
     */
    private TextView text_count;
    Button btn_up,btn_down;
    /**
     * mediaPlayer1 plays flatline_sound when three seconds remain. mediaPlayer2 plays beep when a
     * work phase starts and bell_ring when a work phase ends. mediaPlayer3 plays big_ben when the
     * run ends. A released player cannot be started again, so each one is released and then
     * recreated before it is reused.
     */
    MediaPlayer mediaPlayer1,mediaPlayer2,mediaPlayer3;
    int count2;
    String stringRound,stringMinutesRound,stringMinutesBreak,stringBreak;
    int minutes;
    int seconds;
    int secondsRound;
    int minutesRound;
    int secondsBreak;
    int minutesBreak;
    int breakTime;
    int progress;
    int myProgress=0;

    private boolean timerRunning; // Flag per tracciare se il timer è attualmente in esecuzione
    /**
     * Toggle state of the Start button. It is true from a Start click that actually began a
     * countdown until a Stop click or the end of the last phase. It decides whether the next click
     * resets the timer or starts it.
     */
    private boolean isTimerRunning = false;
    /**
     * Length in milliseconds of the phase in progress, set by the two start methods; the progress
     * bar uses it, in whole seconds, as its maximum.
     */
    private long totalDurationMillis;
    /**
     * Remaining milliseconds of the phase in progress, refreshed on each tick; set to 0 on finish
     * and on reset.
     */
    private long timeLeftInMillis;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_view);

        // Keeps the display on while this window is visible, so the countdown stays readable
        // without touching the phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Intent modify_intent = getIntent();



        // The extras are read as strings. "round", "work" and "break" must be present, because
        // toString is called on them below. The work and break values must be in "minutes:seconds"
        // form for the parsers to accept them.
        idString = modify_intent.getStringExtra("id");
        nome_workString = modify_intent.getStringExtra("nome_work");
        roundString = modify_intent.getStringExtra("round");
        workString =  modify_intent.getStringExtra("work");
        breakString = modify_intent.getStringExtra("break");


        text_work = findViewById(R.id.text_work);
        text_work.setText(nome_workString);

        text_data= findViewById(R.id.text_data);
        Calendar c = Calendar.getInstance();
        // The pattern gives the day, the short month name and a four-digit year, in the default
        // locale.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
        String datetime = dateformat.format(c.getTime());
        text_data.setText(datetime);

        btn_up = findViewById(R.id.btn_up);
        btn_down = findViewById(R.id.btn_down);
        text_round = findViewById(R.id.text_round);
        text_round.setText(roundString.toString());


        // Created here so the players exist before the first Start; StartTimer releases and
        // recreates all three anyway.
        mediaPlayer1 = MediaPlayer.create(this, R.raw.flatline_sound);
        mediaPlayer2 = MediaPlayer.create(this, R.raw.beep);
        mediaPlayer3 = MediaPlayer.create(this, R.raw.big_ben);

        TimeTextView = findViewById(R.id.TimeTextView);
        SparringTimeTextView = findViewById(R.id.SparringTimeTextView);
        BreakTimeTextView = findViewById(R.id.BreakTimeTextView);
        SparringTimeTextView.setText(workString.toString());
        BreakTimeTextView.setText(breakString.toString());



        StartButton = findViewById(R.id.StartButton);
        StartButton.setEnabled(true);
        StartButton.setText("Start");
        SparringUpButton = findViewById(R.id.SparringUpButton);
        SparringDownButton = findViewById(R.id.SparringDownButton);
        BreakUpButton = findViewById(R.id.BreakUpButton);
        BreakDownButton = findViewById(R.id.BreakDownButton);

        btn_back = findViewById(R.id.btn_back);
        // Launches ListaTimer with a plain intent. This activity is not finished here, so a
        // running countdown and its sounds carry on until onDestroy cancels them.
        btn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TimeBoxingView.this, ListaTimer.class);
                startActivity(intent);


            }
        });



        SparringUpButton.setEnabled(true);
        SparringDownButton.setEnabled(true);
        BreakUpButton.setEnabled(true);
        BreakDownButton.setEnabled(true);
        btn_up.setEnabled(true);
        // btn_down starts disabled, whatever round count arrived in the intent; the first btn_up
        // click enables it.
        btn_down.setEnabled(false);





        text_count = findViewById(R.id.text_count);
        // text_count at "0" means that no work phase has finished yet in this run.
        count=1;
        round=0;
        text_count.setText("0");

        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar 90 degrees counterclockwise around its own center so that it reads
        // vertically. setFillAfter keeps the rotated pose after the animation ends instead of
        // snapping back.
        makeVertical = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        makeVertical.setFillAfter(true);
        progressBar.startAnimation(makeVertical);

        progressBar.setProgress(0);
        // Starts the same rotation again with a new animation object that replaces makeVertical.
        setupProgressBarAnimation();


        img_boxe = findViewById(R.id.img_boxe);




        // Reads the number shown in text_round rather than a field, so it always starts from what
        // is on screen; the count and newCount values here are used only within this click.
        btn_up.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                String roundText=text_round.getText().toString();

                // If text_round holds anything other than an integer, parseInt throws
                // NumberFormatException, and this handler does not catch it.
                count = Integer.parseInt(roundText);


                int newCount = count+1;

                btn_down.setEnabled(true);

                text_round.setText(String.valueOf(newCount));




                // Example: going from 99 to 100 disables btn_up, so 100 is the highest count this
                // button can reach; btn_down stays enabled.
                if (Integer.parseInt(text_round.getText().toString())==100){
                    btn_up.setEnabled(false);
                    btn_down.setEnabled(true);

                }


            }
        });

        // Subtracts one from the displayed count. Only when the result is 1 does this handler
        // change the buttons: it re-enables btn_up and disables itself, so starting from above 1
        // the count stops at 1.
        btn_down.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                String roundText=text_round.getText().toString();

                count = Integer.parseInt(roundText);


                int newCount = count-1;

                text_round.setText(String.valueOf(newCount));



                if (newCount==1){
                    btn_up.setEnabled(true);
                    btn_down.setEnabled(false);

                }


            }
        });


        // Sent once when the screen is created. No countdown has started yet, so timeLeftInMillis
        // still holds its default of 0, and the "millis" extra carries 0.
        Intent serviceIntent = new Intent(this, TimeBoxingService.class);
        serviceIntent.setAction("com.example.timeboxingapp.ACTION_START");
        serviceIntent.putExtra("millis", timeLeftInMillis);
        startService(serviceIntent);



        // Branches on isTimerRunning. While a run is active, the click resets the countdown, sets
        // the label to Start and sends ACTION_STOP. While stopped, the label changes and
        // ACTION_START is sent, with no millis extra, only when StartTimer accepts the times. A
        // refused start leaves the label and the flag as they were.
        StartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avvia o ferma il timer

                if (isTimerRunning) {
                    // Se il timer è in esecuzione, azzeralo
                    resetCountdown();
                    StartButton.setText("Start"); // Imposta il testo su "Start"

                    Intent serviceIntent = new Intent(TimeBoxingView.this, TimeBoxingService.class);
                    serviceIntent.setAction("com.example.timeboxingapp.ACTION_STOP");


                    startService(serviceIntent);


                    isTimerRunning = false; // Imposta la variabile di stato su falsa per indicare che il timer è fermo
                } else if (StartTimer()) {
                    // Se il timer è fermo, avvialo
                    StartButton.setText("Stop"); // Imposta il testo su "Stop"
                    Intent serviceIntent = new Intent(TimeBoxingView.this, TimeBoxingService.class);
                    serviceIntent.setAction("com.example.timeboxingapp.ACTION_START");

                    startService(serviceIntent);




                    isTimerRunning = true; // Imposta la variabile di stato su vera per indicare che il timer è in esecuzione
                }
            }
        });




        // Each of the four adjustment buttons changes its time by 5 seconds. They stay enabled
        // during a run, and a changed value applies the next time that phase starts, because each
        // phase reads its text view when it begins.
        SparringUpButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                AddSparringTime();

            }
        });

        SparringDownButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                LessSparringTime();

            }
        });

        BreakUpButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {


                AddBreakTime();

            }
        });

        BreakDownButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                lessBreakTime();

            }
        });




    }

    /**
     * Returns the name taken from the intent of the most recently created instance; it stays null
     * until some instance has run onCreate.
     */
    public static String  getTitoloNotifica(){
        return nome_workString;
    }


    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities above
     * it are finished and that instance of MainActivity is brought to the front.
     */
    public void returnHome() {
        Intent home_intent = new Intent(getApplicationContext(),MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(home_intent);

    }

    /**
     * Converts the "m:s" text to total seconds, adds 5 and splits the total back with /60 and %60.
     * Example: "1:58" gives 118 + 5 = 123, shown as "2:3". Output is unpadded because of "%d:%d".
     * Seconds above 59 are accepted and normalised, so "0:75" gives 80, shown as "1:20".
     */
    private void AddSparringTime(){

        try {
            // Parsifica l'orario e aggiungi 5 secondi
            String[] parts = SparringTimeTextView.getText().toString().split(":");
            // With no colon or more than one, the array length is not 2 and a toast is shown.
            // Non-numeric parts throw NumberFormatException, which is caught below. In both cases
            // the text is left unchanged.
            if (parts.length == 2) {
                int currentMinutes = Integer.parseInt(parts[0]);
                int currentSeconds = Integer.parseInt(parts[1]);

                // Calcola il tempo iniziale in secondi
                int totalCurrentSeconds = currentMinutes * 60 + currentSeconds;

                // Aggiungi 5 secondi al tempo iniziale
                totalCurrentSeconds += 5;

                // Calcola i nuovi minuti e secondi
                int newMinutes = totalCurrentSeconds / 60;
                int newSeconds = totalCurrentSeconds % 60;

                // Formatta e imposta il nuovo orario
                String timeLeft = String.format(Locale.getDefault(), "%d:%d", newMinutes, newSeconds);
                SparringTimeTextView.setText(timeLeft);

                // workString is kept in step with the text, but the countdown reads
                // SparringTimeTextView itself.
                workString = timeLeft;
            } else {
                Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Subtracts 5 seconds and clamps the result at zero. Example: "0:3" gives 3 - 5 = -2, which is
     * clamped to 0 with a "Time set to minimum" toast and shown as "0:0". Text already at zero or
     * below is rewritten as "0:0" with a toast. Writing exactly "0:0" matters, because StartTimer
     * refuses to start by comparing against that literal string.
     */
    private void LessSparringTime(){
        try {
            // Parsifica l'orario e sottrai 5 secondi
            String timeString = SparringTimeTextView.getText().toString();
            String[] parts = timeString.split(":");

            if (parts.length == 2) {
                int currentMinutes = Integer.parseInt(parts[0]);
                int currentSeconds = Integer.parseInt(parts[1]);

                // Calcola il tempo iniziale in secondi
                int totalCurrentSeconds = currentMinutes * 60 + currentSeconds;

                // Verifica se il tempo iniziale è 0:0
                if (totalCurrentSeconds <= 0) {
                    Toast.makeText(this, "Cannot decrease time further. Minimum is 0:0", Toast.LENGTH_SHORT).show();
                    SparringTimeTextView.setText("0:0");
                    workString = "0:0";
                } else {
                    // Sottrai 5 secondi dal tempo iniziale
                    totalCurrentSeconds -= 5;

                    // Calcola i nuovi minuti e secondi
                    if (totalCurrentSeconds < 0) {
                        totalCurrentSeconds = 0;
                        if (currentMinutes * 60 + currentSeconds > 0) {
                            Toast.makeText(this, "Time set to minimum 0:0", Toast.LENGTH_SHORT).show();
                        }
                    }

                    int newMinutes = totalCurrentSeconds / 60;
                    int newSeconds = totalCurrentSeconds % 60;

                    // Crea una stringa di timeLeft
                    String timeLeft;
                    if (newMinutes == 0 && newSeconds == 0) {
                        // Mostra 0:0 se entrambi i minuti e i secondi sono zero
                        timeLeft = "0:0";
                    } else {
                        // Formatta i minuti e i secondi per ottenere il tempo residuo
                        timeLeft = String.format(Locale.getDefault(), "%d:%d", newMinutes, newSeconds);
                    }

                    // Imposta il tempo residuo nel tuo TextView
                    SparringTimeTextView.setText(timeLeft);

                    // Assegna la stringa al tuo campo workString
                    workString = timeLeft;
                }
            } else {
                Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Same steps as LessSparringTime, applied to BreakTimeTextView and breakString. Example:
     * "0:10" becomes "0:5" and then "0:0", and a further click only shows a toast.
     */
    private void lessBreakTime() {

        try {
            // Parsifica l'orario e sottrai 5 secondi
            String timeString = BreakTimeTextView.getText().toString();
            String[] parts = timeString.split(":");

            if (parts.length == 2) {
                int currentMinutes = Integer.parseInt(parts[0]);
                int currentSeconds = Integer.parseInt(parts[1]);

                // Calcola il tempo iniziale in secondi
                int totalCurrentSeconds = currentMinutes * 60 + currentSeconds;

                // Verifica se il tempo iniziale è 0:0
                if (totalCurrentSeconds <= 0) {
                    Toast.makeText(this, "Cannot decrease time further. Minimum is 0:0", Toast.LENGTH_SHORT).show();
                    BreakTimeTextView.setText("0:0");
                    breakString = "0:0";
                } else {
                    // Sottrai 5 secondi dal tempo iniziale
                    totalCurrentSeconds -= 5;

                    // Calcola i nuovi minuti e secondi
                    if (totalCurrentSeconds < 0) {
                        totalCurrentSeconds = 0;
                        if (currentMinutes * 60 + currentSeconds > 0) {
                            Toast.makeText(this, "Time set to minimum 0:0", Toast.LENGTH_SHORT).show();
                        }
                    }

                    int newMinutes = totalCurrentSeconds / 60;
                    int newSeconds = totalCurrentSeconds % 60;

                    // Crea una stringa di timeLeft
                    String timeLeft;
                    if (newMinutes == 0 && newSeconds == 0) {
                        // Mostra 0:0 se entrambi i minuti e i secondi sono zero
                        timeLeft = "0:0";
                    } else {
                        // Formatta i minuti e i secondi per ottenere il tempo residuo
                        timeLeft = String.format(Locale.getDefault(), "%d:%d", newMinutes, newSeconds);
                    }

                    // Imposta il tempo residuo nel TextView della pausa
                    BreakTimeTextView.setText(timeLeft);

                    // Assegna la stringa al tuo campo breakString
                    breakString = timeLeft;
                }
            } else {
                Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
        }




    }



    /**
     * Same steps as AddSparringTime, applied to BreakTimeTextView and breakString. Example: "0:55"
     * gives 60 seconds, shown as "1:0".
     */
    private void AddBreakTime(){
        try {
            // Parsifica l'orario e aggiungi 5 secondi
            String[] parts = BreakTimeTextView.getText().toString().split(":");
            if (parts.length == 2) {
                int currentMinutes = Integer.parseInt(parts[0]);
                int currentSeconds = Integer.parseInt(parts[1]);

                // Calcola il tempo iniziale in secondi
                int totalCurrentSeconds = currentMinutes * 60 + currentSeconds;

                // Aggiungi 5 secondi al tempo iniziale
                totalCurrentSeconds += 5;

                // Calcola i nuovi minuti e secondi
                int newMinutes = totalCurrentSeconds / 60;
                int newSeconds = totalCurrentSeconds % 60;

                // Formatta e imposta il nuovo orario
                String timeLeft = String.format(Locale.getDefault(), "%d:%d", newMinutes, newSeconds);
                BreakTimeTextView.setText(timeLeft);

                breakString = timeLeft;
            } else {
                Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
        }
    }






    /**
     * Returns false without starting anything when either time is refused. Otherwise it plays the
     * start beep, starts the first work phase and returns true, which the Start click uses to
     * decide the label and the service action. All three players are rebuilt first, so a run
     * starts with players that are not yet released.
     */
    private boolean StartTimer() {
        if (mediaPlayer1 != null) {
            mediaPlayer1.release();
        }
        mediaPlayer1 = MediaPlayer.create(this, R.raw.flatline_sound);
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
        }
        mediaPlayer2 = MediaPlayer.create(this, R.raw.beep);
        if (mediaPlayer3 != null) {
            mediaPlayer3.release();
        }
        mediaPlayer3 = MediaPlayer.create(this, R.raw.big_ben);
        String workS = SparringTimeTextView.getText().toString();
        String breakS = BreakTimeTextView.getText().toString();

        // The comparison is literal, so only the exact text "0:0" is refused. The break time is
        // checked too, because every work phase except the last one leads into a break.
        if (workS.equals("0:0") || breakS.equals("0:0")) {
            Toast.makeText(this, "Please set Rounds and Work Time", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            mediaPlayer2.start();
            String timeString = SparringTimeTextView.getText().toString();

            startCountdownWork(timeString);
            return true;

        }
    }

    /**
     * Rotates the bar by -90 degrees around its center with a new animation object and keeps it
     * there through setFillAfter.
     */
    private void setupProgressBarAnimation() {
        makeVertical = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        makeVertical.setFillAfter(true);
        progressBar.startAnimation(makeVertical);
    }

    /**
     * Tints the bar green for work. Remaining milliseconds are divided down to whole seconds, so
     * 65400 ms becomes 65 s and is shown as "1:5". The maximum is the phase length and the
     * progress is the remaining time, so the bar empties as time passes: a 90 s phase at 45000 ms
     * shows 45 of 90. The text written here replaces what updateCountdownWork wrote.
     */
    private void updateProgressBarWork() {
            // Cambia il colore del progress bar in base allo stato di Sparring/Break

        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green)));
        // Calcola i minuti e i secondi rimanenti
        int minutes = (int) (timeLeftInMillis / 1000) / 60;
        int seconds = (int) (timeLeftInMillis / 1000) % 60;

        // Formatta i minuti e i secondi per la visualizzazione
        String timeFormatted = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
        TimeTextView.setText(timeFormatted);

        int totalSeconds = (int) (totalDurationMillis / 1000);
        int currentSeconds = (int) (timeLeftInMillis / 1000);

        progressBar.setMax(totalSeconds);
        progressBar.setProgress(currentSeconds);

    }

    /**
     * Same calculation as updateProgressBarWork, with a red tint for the break; this text is what
     * the "0:3" check in the break tick reads.
     */
    private void updateProgressBarBreak() {
        // Cambia il colore del progress bar in base allo stato di Sparring/Break
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red)));


        // Calcola i minuti e i secondi rimanenti
        int minutes = (int) (timeLeftInMillis / 1000) / 60;
        int seconds = (int) (timeLeftInMillis / 1000) % 60;

        // Formatta i minuti e i secondi per la visualizzazione
        String timeFormatted = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
        TimeTextView.setText(timeFormatted);

        int totalSeconds = (int) (totalDurationMillis / 1000);
        int currentSeconds = (int) (timeLeftInMillis / 1000);

        progressBar.setMax(totalSeconds);
        progressBar.setProgress(currentSeconds);

    }


    /**
     * A time that parses to zero or less shows "0:0", empties the bar and returns without creating
     * a timer. Otherwise it stores the phase length, draws the first frame at once instead of
     * waiting about a second for the first tick, and starts a CountDownTimer with one-second ticks
     * whose reference replaces countDownTimer.
     */
    public void startCountdownWork(String timeString) {

        long totalMillis = parseTimeStringToMillis(timeString);
        if (totalMillis <= 0) {
            // Handle invalid time string
            TimeTextView.setText("0:0");
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            return;
        }

        // Salva il tempo totale iniziale
        totalDurationMillis = totalMillis;

        // Inizializza il progresso del timer
        timeLeftInMillis = totalDurationMillis;
        updateCountdownWork();
        updateProgressBarWork();

        // Configura il timer
        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateCountdownWork();
                // This call must run before the check below, because the "0:3" comparison reads
                // the text it has just written; that text reads "0:3" while 3000 to 3999 ms
                // remain.
                updateProgressBarWork();

                // Controlla e gestisce il suono a 3 secondi rimanenti
                if (TimeTextView.getText().toString().equals("0:3")) {
                    // Se mediaPlayer1 è già in esecuzione, fermalo e rilascia le risorse
                    if (mediaPlayer1 != null) {
                        // Any earlier flatline player is stopped and released before a new one is
                        // created, so two copies of the sound never play on top of each other.
                        mediaPlayer1.stop();
                        mediaPlayer1.release();
                        mediaPlayer1 = null;
                    }
                    // Crea una nuova istanza di mediaPlayer1
                    mediaPlayer1 = MediaPlayer.create(TimeBoxingView.this, R.raw.flatline_sound);
                    // Avvia mediaPlayer1
                    if (mediaPlayer1 != null) {
                        // The completion listener releases the player and sets the field to null,
                        // so onFinish and onDestroy, which release only non-null players, do not
                        // release it a second time.
                        mediaPlayer1.start();

                        // Configura l'ascoltatore di completamento
                        mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Rilascia le risorse dopo che il suono ha completato la riproduzione
                                mp.release();

                                // Assicurati che mediaPlayer1 sia impostato su null per evitare problemi
                                mediaPlayer1 = null;

                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                // Adds one to text_count and reads the round count from text_round at this moment,
                // so a change made during the phase is counted. All players are then released, and
                // the run either ends or moves on to a break. Example with 3 rounds: after work
                // phases 1 and 2 the count is below 3 and a break follows; after phase 3, 3 >= 3
                // plays big_ben, and no break comes after the last round.
                timeLeftInMillis = 0;
                timerRunning = false;

                // Incrementa il valore del contatore
                int currentProgress = Integer.parseInt(text_count.getText().toString());
                int updatedProgress = currentProgress + 1;
                String updatedProgressString = String.valueOf(updatedProgress);

                text_count.setText(updatedProgressString);

                // Leggi il valore del round corrente
                int totalRounds = Integer.parseInt(text_round.getText().toString());

                // Rilascia tutte le risorse di MediaPlayer se sono in esecuzione
                if (mediaPlayer1 != null) {
                    // Each player is released and set to null before either branch below assigns a
                    // new one, so no player is overwritten while it still holds its resources.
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

                // Controlla se il contatore ha raggiunto o superato il valore del round
                if (updatedProgress >= totalRounds) {
                    mediaPlayer3 = MediaPlayer.create(TimeBoxingView.this, R.raw.big_ben);
                    mediaPlayer3.start();

                    // Resetting the count, the label and isTimerRunning makes the next Start click
                    // begin a new run rather than a reset; ACTION_STOP tells the service that the
                    // run has ended.
                    text_count.setText("0"); // Resetta il contatore
                    StartButton.setText("Start");
                    isTimerRunning = false;


                    Intent serviceIntent = new Intent(TimeBoxingView.this, TimeBoxingService.class);
                    serviceIntent.setAction("com.example.timeboxingapp.ACTION_STOP");
                    startService(serviceIntent);
                }

                // Avvia un nuovo timer se il contatore non ha raggiunto il valore del round
                if (updatedProgress < totalRounds) {
                    // bell_ring on mediaPlayer2 marks the change from work to break, and the break
                    // length is read fresh from BreakTimeTextView.
                    mediaPlayer2 = MediaPlayer.create(TimeBoxingView.this, R.raw.bell_ring);
                    mediaPlayer2.start();

                    String timeString = BreakTimeTextView.getText().toString();
                    startCountdownBreak(timeString);
                }
            }
        }.start();

        // Set after the timer starts. During the chain, each onFinish sets this to false, and the
        // next start method called from it sets it back to true.
        timerRunning = true;
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the players are released, so no pending tick or finish can
        // use a released player or start a new phase after the screen is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Rilascia le risorse di MediaPlayer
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



    /**
     * Same steps as startCountdownWork, but with the red break display. Its tick calls only
     * updateProgressBarBreak, which writes the time text as well.
     */
    public void startCountdownBreak(String timeString) {


        long totalMillis = parseTimeStringToMillis(timeString);
        if (totalMillis <= 0) {
            // Handle invalid time string
            TimeTextView.setText("0:0");
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            return;
        }

        totalDurationMillis = totalMillis;
        timeLeftInMillis = totalDurationMillis;
        updateCountdownBreak();
        updateProgressBarBreak();


        countDownTimer = new CountDownTimer(timeLeftInMillis,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                // Must come before the "0:3" check below, which reads the text this call writes.
                updateProgressBarBreak();

                // Controlla e gestisce il suono a 3 secondi rimanenti
                if (TimeTextView.getText().toString().equals("0:3")) {
                    // Se mediaPlayer1 è già in esecuzione, fermalo e rilascia le risorse
                    if (mediaPlayer1 != null) {
                        mediaPlayer1.stop();
                        mediaPlayer1.release();
                        mediaPlayer1 = null;
                    }
                    // Crea una nuova istanza di mediaPlayer1
                    mediaPlayer1 = MediaPlayer.create(TimeBoxingView.this, R.raw.flatline_sound);
                    // Avvia mediaPlayer1
                    if (mediaPlayer1 != null) {
                        mediaPlayer1.start();

                        // Configura l'ascoltatore di completamento
                        mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Rilascia le risorse dopo che il suono ha completato la riproduzione
                                mp.release();

                                // Assicurati che mediaPlayer1 sia impostato su null per evitare problemi
                                mediaPlayer1 = null;

                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                timeLeftInMillis = 0;
                timerRunning = false;

                // The break does not increment the counter, because the work phase before it
                // already did. Here currentProgress equals the rounds done so far, and another work
                // phase starts only while currentProgress is less than totalRounds.
                int currentProgress = Integer.parseInt(text_count.getText().toString());


                String currentProgressString = String.valueOf(currentProgress);

                text_count.setText(currentProgressString);
                // The round count is read again here. The finishing branch can be reached when,
                // during the break, the round count was lowered to the number of rounds already
                // done.
                String roundText=text_round.getText().toString();
                int totalRounds = Integer.parseInt(roundText);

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


                if(currentProgress>=totalRounds){
                    mediaPlayer3 = MediaPlayer.create(TimeBoxingView.this, R.raw.big_ben);
                    mediaPlayer3.start();

                    text_count.setText("0");
                    StartButton.setText("Start");
                    isTimerRunning = false;



                    Intent serviceIntent = new Intent(TimeBoxingView.this, TimeBoxingService.class);
                    serviceIntent.setAction("com.example.timeboxingapp.ACTION_STOP");


                    startService(serviceIntent);

                }

                if (currentProgress<totalRounds){
                    // beep on mediaPlayer2 marks the change from break to work, the same sound as
                    // the first start, and the work length is read fresh from
                    // SparringTimeTextView.
                    mediaPlayer2 = MediaPlayer.create(TimeBoxingView.this, R.raw.beep);
                    mediaPlayer2.start();
                    String timeString = SparringTimeTextView.getText().toString();

                    startCountdownWork(timeString);

                }
            }
        }.start();

        timerRunning = true;


    }




    /**
     * Stops the ticks but leaves timeLeftInMillis and the display as they are; it does nothing
     * when no countdown has been created.
     */
    public void pauseCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timerRunning = false;
        }
    }

    /**
     * Cancels any countdown, sets the remaining time and the round counter to zero, and redraws
     * through the work updaters. Whichever phase was running, the display then shows "0:0" with a
     * green, empty bar, and the bar keeps the last phase's length as its maximum.
     */
    public void resetCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timeLeftInMillis = 0;
        timerRunning = false;
        text_count.setText("0");
        updateCountdownWork();
        updateProgressBarWork();

    }

    /**
     * Formats the minutes and seconds fields, not timeLeftInMillis. Each caller then runs
     * updateProgressBarWork, whose text replaces this one, so what stays from this call is the
     * white text color.
     */
    private void updateCountdownWork() {
        String timeFormatted = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
        TimeTextView.setText(timeFormatted);
        TimeTextView.setTextColor(Color.WHITE);  // Colore per Sparring Time
    }
    /**
     * Called only when a break starts, just before updateProgressBarBreak replaces its text; what
     * stays is the white text color.
     */
    private void updateCountdownBreak() {
        String timeFormatted = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
        TimeTextView.setText(timeFormatted);
        TimeTextView.setTextColor(Color.WHITE);  // Colore per Break Time
    }

    /**
     * Example: "1:30" gives (1 * 60 + 30) * 1000 = 90000. Text without exactly one colon, or with
     * a non-numeric part, returns 0. Negative values give a total below zero, which callers reject
     * with their check for zero or less. The product is computed in int before it is widened to
     * long, so totals above 2147483 seconds overflow.
     */
    private long parseTimeStringToMillis(String timeString) {
        try {
            // Exemplo: "05:30" => 5 minutos e 30 segundos
            String[] parts = timeString.split(":");
            if (parts.length == 2) {
                int minutes = Integer.parseInt(parts[0]);
                int seconds = Integer.parseInt(parts[1]);
                return (minutes * 60 + seconds) * 1000; // Convertir a milissegundos
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns timerRunning, not the isTimerRunning field used by the Start button. It is true
     * while a phase is counting down, and false after a cancel, a finish or a reset.
     */
    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * Remaining milliseconds of the phase in progress, or 0 after a finish or a reset.
     */
    public long getTimeLeftInMillis() {
        return timeLeftInMillis;
    }






    /**
     * Calls cancel on countDownTimer with no null check, so a countdown must have been created
     * first. It then restores the label and the button states that onCreate sets, with round-down
     * disabled.
     */
    private  void StopTimer(){
        countDownTimer.cancel();
        isRunning=true;
        StartButton.setText("Start");

        SparringUpButton.setEnabled(true);
        SparringDownButton.setEnabled(true);
        BreakUpButton.setEnabled(true);
        BreakDownButton.setEnabled(true);

        btn_up.setEnabled(true);
        btn_down.setEnabled(false);

    }

}
