/*
 * Edits one saved timer: the launching Intent supplies its id, name, round count, work time and
 * break time, which are shown in the layout's views. Round buttons step the count by one between 1
 * and 100, and the time buttons step the work or break time by 5 seconds. The views' text is the
 * working state: each step handler parses the current text and writes the new value back, and
 * Update reads the views at click time and passes them to DbHandler.UpdateWorkout. Delete asks for
 * confirmation, then calls DbHandler.DeleteWorkout. Both then start MainActivity, as does the back
 * icon. Times are "m:s" strings split on the colon, with unpadded numbers.
 */
package com.evtatra.timeboxing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UpdateTimer extends AppCompatActivity {

    TextView text_data;
    EditText nome_work;
    /**
     * Set to the round number just parsed from text_round on each round-button click, so it holds
     * the value from before the latest step rather than the value shown.
     */
    int count = 1;
    int round = 0;
    private TextView text_count;

    private TextView SparringTimeTextView;
    private TextView BreakTimeTextView;
    TextView text_round;

    private Button SparringUpButton;
    private Button SparringDownButton;
    private Button BreakUpButton;
    private Button BreakDownButton;
    Button btn_up;
    Button btn_down;

    Button btn_update, btn_delete;
    ImageView btn_back;

    int minutes;
    int seconds;
    int breakTime;


    /**
     * Intent values captured in onCreate; idString must parse as an int or the Update and Delete
     * handlers throw NumberFormatException.
     */
    String idString;
    /**
     * Keeps the name as received; the Update handler reads the edited name into a local of the
     * same name, so this field is never changed and the delete prompt shows the original name.
     */
    String nome_workString;
    String roundString;
    /**
     * workString and breakString are also rewritten by the 5-second step methods, and all three
     * are reread from the views on Update.
     */
    String workString;
    String breakString;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_timer);
        // Keeps the display awake while this screen is visible, through the window flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Intent modify_intent = getIntent();
        idString = modify_intent.getStringExtra("id");
        nome_workString = modify_intent.getStringExtra("nome_work");
        roundString = modify_intent.getStringExtra("round");
        workString = modify_intent.getStringExtra("work");
        breakString = modify_intent.getStringExtra("break");


        // Find the TextView for the date
        text_data = findViewById(R.id.text_data);

        // Get the current date
        Calendar c = Calendar.getInstance();
        // The "MMM" month text comes from the device's default locale; the date is only displayed
        // and is not read again in this class.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
        String datetime = dateformat.format(c.getTime());
        // Set the date text to the TextView
        text_data.setText(datetime);


        nome_work = findViewById(R.id.nome_work);
        nome_work.setText(nome_workString);

        text_round = findViewById(R.id.text_round);
        SparringTimeTextView = findViewById(R.id.SparringTimeTextView);
        BreakTimeTextView = findViewById(R.id.BreakTimeTextView);

        // The round, work and break extras must be present: calling toString on a missing (null)
        // extra throws a NullPointerException here and the screen fails to open.
        text_round.setText(roundString.toString());
        SparringTimeTextView.setText(workString.toString());
        BreakTimeTextView.setText(breakString.toString());


        SparringUpButton = findViewById(R.id.SparringUpButton);
        SparringDownButton = findViewById(R.id.SparringDownButton);
        BreakUpButton = findViewById(R.id.BreakUpButton);
        BreakDownButton = findViewById(R.id.BreakDownButton);
        btn_up = findViewById(R.id.btn_up);
        btn_down = findViewById(R.id.btn_down);

        btn_update = findViewById(R.id.btn_update);
        btn_delete = findViewById(R.id.btn_delete);
        btn_back = findViewById(R.id.btn_back);

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nome_workString = nome_work.getText().toString();
                // An empty name blocks saving; only the toast appears and the screen stays open.
                if (nome_workString.isEmpty()) {
                    Toast toast  = Toast.makeText(UpdateTimer.this, "ADD NAME OF TIMER!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    toast.show();

                } else {
                    DbHandler dbHandler = new DbHandler(UpdateTimer.this);
                    // Values are read from the views rather than the Intent fields so the stepped
                    // round and time values are the ones saved.
                    roundString = text_round.getText().toString();
                    workString = SparringTimeTextView.getText().toString();
                    breakString = BreakTimeTextView.getText().toString();
                    // The row to update is chosen by the id from the Intent; the name, round count
                    // and times are passed as strings, as they appear on screen.
                    dbHandler.UpdateWorkout(Integer.parseInt(idString), nome_workString, roundString, workString, breakString);
                    Intent intent = new Intent(UpdateTimer.this, MainActivity.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Update successful", Toast.LENGTH_SHORT).show();
                }

            }
        });


        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateTimer.this);

                builder.setTitle("DELETE CARD");
                // The name is appended directly after the question mark with no space, and comes
                // from the Intent field, not the edit box.
                builder.setMessage("ARE YOU SURE YOU WANT TO DELETE?" + nome_workString);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete the workout and return to the main screen
                        DbHandler dbHandler = new DbHandler(UpdateTimer.this);
                        // Parsed only after the user taps YES, so a bad id fails at that point
                        // rather than when the dialog opens.
                        int idToDelete = Integer.parseInt(idString);
                        dbHandler.DeleteWorkout(idToDelete);
                        Intent intent = new Intent(UpdateTimer.this, MainActivity.class);
                        startActivity(intent);

                        Toast toast  = Toast.makeText(UpdateTimer.this, "DELETE SUCCESSFUL", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0,0);
                        toast.show();

                        // Closes the dialog after the delete and navigation have been started.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Handle the "NO" button click here
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts MainActivity without any extras or flags, the same target the Update
                    // and Delete handlers use.
                    Intent intent = new Intent();
                    intent.setClass(UpdateTimer.this, MainActivity.class);
                    startActivity(intent);
                }
        });






        // Increments the round count shown in text_round by one; e.g. 99 becomes 100, and the
        // check below then disables this button so 100 is the upper limit.
        btn_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String roundText = text_round.getText().toString();
                count = Integer.parseInt(roundText);
                int newCount = count + 1;
                // Any step up leaves the count above 1, so the down button is re-enabled.
                btn_down.setEnabled(true);
                text_round.setText(String.valueOf(newCount));

                // Re-parses the text just written, which equals newCount; the button is disabled
                // only on reaching exactly 100.
                if (Integer.parseInt(text_round.getText().toString()) == 100) {
                    btn_up.setEnabled(false);
                    btn_down.setEnabled(true);
                }
            }
        });

        // Decrements the round count with a floor of 1: at 1 or less it disables itself and leaves
        // the text unchanged, and stepping from 2 to 1 also disables it.
        btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String roundText = text_round.getText().toString();
                count = Integer.parseInt(roundText);
                // At least one round
                if (count <= 1) {
                    btn_down.setEnabled(false);
                    return;
                }
                int newCount = count - 1;
                // Any step down leaves the count below its old value, so stepping up is allowed
                // again.
                btn_up.setEnabled(true);
                text_round.setText(String.valueOf(newCount));

                if (newCount == 1) {
                    btn_up.setEnabled(true);
                    btn_down.setEnabled(false);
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


    }

    /**
     * Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if an instance is already in the task
     * the activities above it are cleared instead of stacking a new one.
     */
    public void returnHome() {
        Intent home_intent = new Intent(getApplicationContext(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home_intent);
    }


    /**
     * Adds 5 seconds to the work time by converting "m:s" to total seconds and back; e.g. "0:58"
     * gives 58 + 5 = 63, shown as "1:3".
     */
    private void AddSparringTime() {
        try {
            String[] parts = SparringTimeTextView.getText().toString().split(":");
            // split drops trailing empty strings, so "5:" yields one part and text like "1:2:3"
            // yields three; both show the format toast and leave the view unchanged.
            if (parts.length == 2) {
                int currentMinutes = Integer.parseInt(parts[0]);
                int currentSeconds = Integer.parseInt(parts[1]);
                int totalCurrentSeconds = currentMinutes * 60 + currentSeconds;

                // Add 5 seconds
                totalCurrentSeconds += 5;

                // Convert back to minutes and seconds
                int newMinutes = totalCurrentSeconds / 60;
                // Seconds above 59 in the input carry over here, e.g. "0:70" becomes 75 seconds
                // and is shown as "1:15".
                int newSeconds = totalCurrentSeconds % 60;

                // Update the SparringTimeTextView with the new time
                // Fields use %d without padding, so seconds below 10 show as a single digit. This
                // matches the "m:s" text that the parsing above expects.
                String timeLeft = String.format(Locale.getDefault(), "%d:%d", newMinutes, newSeconds);
                // The view is the value the Update handler saves; workString is kept equal to it.
                SparringTimeTextView.setText(timeLeft);

                workString = timeLeft;


            } else {
                Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            // Reached when either part is not a plain integer, e.g. "a:5"; the displayed time is
            // left as it was.
            e.printStackTrace();
            Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Subtracts 5 seconds from the work time with a floor of 0; e.g. "1:2" gives 62 - 5 = 57,
     * shown as "0:57".
     */
    private void LessSparringTime() {
        try {
            String timeString = SparringTimeTextView.getText().toString();
            String[] parts = timeString.split(":");

            if (parts.length == 2) {
                int currentMinutes = Integer.parseInt(parts[0]);
                int currentSeconds = Integer.parseInt(parts[1]);
                int totalCurrentSeconds = currentMinutes * 60 + currentSeconds;

                // Cannot go below 0 seconds
                if (totalCurrentSeconds <= 0) {
                    Toast.makeText(this, "Cannot decrease time further. Minimum is 0:0",
                            Toast.LENGTH_SHORT).show();
                    // Set to minimum values
                    SparringTimeTextView.setText("0:0");
                    workString = "0:0";
                    return;
                }

                // Subtract 5 seconds
                totalCurrentSeconds -= 5;

                // Prevent negative time
                if (totalCurrentSeconds < 0) {
                    // A time under 5 seconds clamps to zero; e.g. "0:3" gives 3 - 5 = -2, which
                    // becomes 0 and is shown as "0:0".
                    totalCurrentSeconds = 0;
                    // Show message that we hit minimum
                    if (currentMinutes * 60 + currentSeconds > 0) {
                        Toast.makeText(this, "Time set to minimum 0:0", Toast.LENGTH_SHORT).show();
                    }
                }

                // Convert back to minutes and seconds
                int newMinutes = totalCurrentSeconds / 60;
                int newSeconds = totalCurrentSeconds % 60;

                // Format the time display
                String timeLeft;
                // Writes "0:0" directly for a zero total; the format call below would give the
                // same text.
                if (newMinutes == 0 && newSeconds == 0) {
                    timeLeft = "0:0";
                } else {
                    timeLeft = String.format(Locale.getDefault(), "%d:%d", newMinutes, newSeconds);
                }

                SparringTimeTextView.setText(timeLeft);
                workString = timeLeft;

            } else {
                Toast.makeText(this, "Invalid time format in Sparring Time",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same 5-second decrement with a floor of 0 as LessSparringTime, but reads and writes
     * BreakTimeTextView and keeps breakString in step; e.g. "0:4" clamps to "0:0".
     */
    private void lessBreakTime() {
        try {
            String timeString = BreakTimeTextView.getText().toString();
            String[] parts = timeString.split(":");

            if (parts.length == 2) {
                int currentMinutes = Integer.parseInt(parts[0]);
                int currentSeconds = Integer.parseInt(parts[1]);
                int totalCurrentSeconds = currentMinutes * 60 + currentSeconds;

                // Cannot go below 0 seconds
                if (totalCurrentSeconds <= 0) {
                    Toast.makeText(this, "Cannot decrease time further. Minimum is 0:0",
                            Toast.LENGTH_SHORT).show();
                    // Set to minimum values
                    BreakTimeTextView.setText("0:0");
                    // Keeps breakString equal to the reset view text before returning.
                    breakString = "0:0";
                    return;
                }

                // Subtract 5 seconds
                totalCurrentSeconds -= 5;

                // Prevent negative time
                if (totalCurrentSeconds < 0) {
                    // Clamping turns any result below zero into 0, so the break time is never
                    // shown negative after a decrement.
                    totalCurrentSeconds = 0;
                    // Show message that we hit minimum
                    if (currentMinutes * 60 + currentSeconds > 0) {
                        Toast.makeText(this, "Time set to minimum 0:0", Toast.LENGTH_SHORT).show();
                    }
                }

                // Convert back to minutes and seconds
                int newMinutes = totalCurrentSeconds / 60;
                int newSeconds = totalCurrentSeconds % 60;

                // Format the time display
                String timeLeft;
                if (newMinutes == 0 && newSeconds == 0) {
                    timeLeft = "0:0";
                } else {
                    timeLeft = String.format(Locale.getDefault(), "%d:%d", newMinutes, newSeconds);
                }

                BreakTimeTextView.setText(timeLeft);
                breakString = timeLeft;

            } else {
                // The same toast text as in the work-time methods is shown for a bad break-time
                // format.
                Toast.makeText(this, "Invalid time format in Sparring Time",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds 5 seconds to the break time the same way AddSparringTime does for the work time; e.g.
     * "2:55" gives 175 + 5 = 180, shown as "3:0".
     */
    private void AddBreakTime() {
        try {
            String[] parts = BreakTimeTextView.getText().toString().split(":");
            if (parts.length == 2) {
                int currentMinutes = Integer.parseInt(parts[0]);
                int currentSeconds = Integer.parseInt(parts[1]);
                int totalCurrentSeconds = currentMinutes * 60 + currentSeconds;

                // Add 5 seconds
                totalCurrentSeconds += 5;

                // Convert back to minutes and seconds
                int newMinutes = totalCurrentSeconds / 60;
                // The remainder gives the seconds field in 0 to 59 for a non-negative total, so
                // the result always has a valid seconds part.
                int newSeconds = totalCurrentSeconds % 60;

                // Update the BreakTimeTextView with the new time
                String timeLeft = String.format(Locale.getDefault(), "%d:%d", newMinutes, newSeconds);
                BreakTimeTextView.setText(timeLeft);

                // Mirrors the view into breakString; Update reads the view again, so the saved
                // value matches either way.
                breakString = timeLeft;


            } else {
                Toast.makeText(this, "Invalid time format in Sparring Time", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            // Parsing failures leave BreakTimeTextView unchanged and only show the error toast.
            e.printStackTrace();
            Toast.makeText(this, "Error parsing Sparring Time", Toast.LENGTH_SHORT).show();
        }
    }

}
