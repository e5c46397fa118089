/*
 * Edits or deletes one saved countdown entry. It reads the entry's id, name, hour, minute, second
 * and tempo strings from the launching intent, fills the name field and three NumberPickers, and
 * shows today's date. Update reads the pickers back and passes them with the name to
 * DbHandler3.UpdateDown, then opens MainActivity; delete asks for confirmation, calls
 * DbHandler3.DeleteDown and opens CountdownActivity. The MediaPlayer created in onCreate is
 * released in onDestroy.
 */
package com.evtatra.timeboxing;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UpdateCountDown extends AppCompatActivity {

    /**
     * Values from the intent extras; tempo_downString is passed back to UpdateDown unchanged.
     */
    String id_downString, nome_downString, tempo_downString, ora_downString, minuto_downString, secondo_downString;
    /**
     * Filled from the pickers only when Update is pressed.
     */
    int minutes, seconds, hours;
    EditText nome_down;
    private CountDownTimer countDownTimer;
    private boolean timerRunning;
    private Button updateButton, deleteButton;
    private NumberPicker hoursPicker, minutesPicker, secondsPicker;
    private TextView countdownText;
    private long timeLeftInMillis;
    /**
     * Held from onCreate until onDestroy releases it.
     */
    MediaPlayer mediaPlayer3;
    ImageView btn_back;
    TextView text_data;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_countdown);
        // Keeps the display on while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent modify_intent = getIntent();
        // getStringExtra gives null for a missing key; the hour, minute, second and id extras are
        // parsed as integers later, so the caller must send numeric strings.
        id_downString = modify_intent.getStringExtra("id_down");
        nome_downString = modify_intent.getStringExtra("nome_down");
        ora_downString = modify_intent.getStringExtra("ora_down");
        minuto_downString = modify_intent.getStringExtra("minuto_down");
        secondo_downString = modify_intent.getStringExtra("secondo_down");
        tempo_downString = modify_intent.getStringExtra("tempo_down");

        // data today
        text_data = findViewById(R.id.text_data);
        Calendar c = Calendar.getInstance();
        // Formats the date with the default locale, so the month abbreviation follows the device
        // language.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
        String datetime = dateformat.format(c.getTime());
        text_data.setText(datetime);

        nome_down = findViewById(R.id.nome_down);
        hoursPicker = findViewById(R.id.hoursPicker);
        minutesPicker = findViewById(R.id.minutesPicker);
        secondsPicker = findViewById(R.id.secondsPicker);
        nome_down.setText(nome_downString);

        updateButton = findViewById(R.id.updateButton);
        deleteButton = findViewById(R.id.deleteButton);
        countdownText = findViewById(R.id.countdownText);

        // MediaPlayer.create returns null on failure, which is why onDestroy checks for null.
        mediaPlayer3 = MediaPlayer.create(this, R.raw.big_ben);

        // BACK
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens ListaTimer3 without finishing this activity, so this screen stays on the
                // back stack.
                intent.setClass(UpdateCountDown.this, ListaTimer3.class);
                startActivity(intent);
            }
        });

        // NumberPicker countdown, set up as on the countdown screen
        CountdownActivity.setupPickers(hoursPicker, minutesPicker, secondsPicker);

        // parseInt throws NumberFormatException on a null or non-numeric extra; "07" becomes 7.
        hoursPicker.setValue(Integer.parseInt(ora_downString.toString()));
        minutesPicker.setValue(Integer.parseInt(minuto_downString.toString()));
        secondsPicker.setValue(Integer.parseInt(secondo_downString.toString()));

        // Button UpdateButton
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local variable shadows the field, so the field keeps the name from the
                // intent.
                String nome_downString = nome_down.getText().toString();

                // check if name is empty
                if (nome_downString.isEmpty()) {
                    Toast toast = Toast.makeText(UpdateCountDown.this,"ADD NAME OF TIMER!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    return;
                } else {
                    // save data
                    DbHandler3 dbHandler = new DbHandler3(UpdateCountDown.this);
                    // get values
                    hours = hoursPicker.getValue();
                    minutes = minutesPicker.getValue();
                    seconds = secondsPicker.getValue();
                    // convert int to string
                    ora_downString = String.valueOf(hours);
                    minuto_downString = String.valueOf(minutes);
                    secondo_downString = String.valueOf(seconds);

                    // The id extra is parsed here on every update; a non-numeric id throws before
                    // anything is written.
                    dbHandler.UpdateDown(Integer.parseInt(id_downString), nome_downString,
                            ora_downString, minuto_downString, secondo_downString, tempo_downString);
                    // Back Main Activity
                    Intent intent = new Intent(UpdateCountDown.this, MainActivity.class);
                    // MainActivity is started on top; this activity is not finished.
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Update successful", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Button DeleteButton
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alert button
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UpdateCountDown.this);
                // A fresh dialog is built on each click of Delete.
                builder.setTitle("DELETE COUTOUNDOWN");
                builder.setMessage("ARE YOU SURE YOU WANT TO DELETE?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete data
                        DbHandler3 dbHandler = new DbHandler3(UpdateCountDown.this);

                        // Parsed the same way as in the update handler.
                        int idToDelete = Integer.parseInt(id_downString);
                        dbHandler.DeleteDown(idToDelete);

                        // go to countdown
                        Intent intent = new Intent(UpdateCountDown.this, CountdownActivity.class);
                        startActivity(intent);

                        // center location
                        Toast toast = Toast.makeText(UpdateCountDown.this,"DELETE SUCCESSFUL", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        // The dialog is dismissed after the navigation and toast have been
                        // started.
                        dialog.dismiss();

                    }
                });

                // NO only closes the dialog and leaves the entry unchanged.
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Chiudi il dialog
                        dialog.dismiss();
                    }
                });

                // Mostra il dialog
                android.app.AlertDialog alert = builder.create();
                alert.show();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's resources; setting the field to null keeps a second pass
        // from releasing it again.
        if (mediaPlayer3 != null) {
            mediaPlayer3.release();
            mediaPlayer3 = null;
        }
    }

}
