/*
 * Shows the timers stored by DbHandler2 as a list and lets the user delete one after confirming in
 * a dialog. onCreate loads every row once with GetAllTimer into userList, which the SimpleAdapter
 * binds by key to each row's views. A tap reads the id text of the tapped row, looks the record up
 * with ViewTimer, and the dialog's OK button deletes it and then refills the same userList so the
 * adapter redraws. The back arrow starts TimerActivity.
 */
package com.evtatra.timeboxing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaTimer2 extends AppCompatActivity {
    ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_timer);
        // The screen stays on for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Starts TimerActivity explicitly and does not call finish(), so this activity is
                // not closed here.
                intent.setClass(ListaTimer2.this, TimerActivity.class);
                startActivity(intent);
            }
        });

        DbHandler2 db = new DbHandler2(this);
        ArrayList<HashMap<String, String>> userList = db.GetAllTimer();
        ListView lv = findViewById(R.id.user_list);
        // Keys and view ids pair up by position: "id_timer" fills R.id.id, "nome_timer" fills
        // R.id.nome_timer, "ora" fills R.id.text_ora, and so on. R.id.id must be bound because the
        // tap handler reads the id back from it.
        final SimpleAdapter adapter = new SimpleAdapter(
                ListaTimer2.this,
                userList,
                R.layout.row_lista_timer2,
                new String[]{"id_timer", "nome_timer", "ora", "data", "tempo"},
                new int[]{
                        R.id.id,
                        R.id.nome_timer,
                        R.id.text_ora,
                        R.id.text_data,
                        R.id.text_tempo
                }
        );

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

                // The lookup runs on the clicked row's view, so it returns that row's id and not
                // that of another recycled row.
                TextView id = view.findViewById(R.id.id);


                String id_val = id.getText().toString();
                // The id shown in the row is looked up again in the database, so the id passed on
                // to the delete comes from the stored record and not from the list position.
                Cursor cursor = db.ViewTimer(id_val);

                // The id is read by position, so it must stay the query's first column.
                cursor.moveToFirst();
                final String id_to_delete = cursor.getString(0);
                cursor.close();

                AlertDialog.Builder builder = new AlertDialog.Builder(ListaTimer2.this);
                builder.setTitle("DELETE TIMER");
                builder.setMessage("ARE YOU SURE YOU WANT TO DELETE?");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            DbHandler2 dbHandler = new DbHandler2(ListaTimer2.this);
                            // The id arrives as text from the cursor. A value that is not an
                            // integer throws NumberFormatException, which the first catch reports
                            // as "Error ID".
                            int idToDelete = Integer.parseInt(id_to_delete); // Converti l'ID
                            dbHandler.DeleteTimer(idToDelete);

                            // The list is cleared and refilled in place, not replaced, because the
                            // adapter reads this same list object. Assigning a new list would
                            // leave the adapter showing the old rows.
                            userList.clear();
                            userList.addAll(db.GetAllTimer());
                            // Without this call the ListView would keep showing the deleted row
                            // until the next layout.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(ListaTimer2.this, "DELETE SUCCESSFUL", Toast.LENGTH_LONG).show();
                        } catch (NumberFormatException e) {
                            Toast.makeText(ListaTimer2.this, "Error ID: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            Toast.makeText(ListaTimer2.this, "Error while deleting: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });

                // Close only dismisses the dialog, and nothing is deleted.
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();


            }
        });

    }
}
