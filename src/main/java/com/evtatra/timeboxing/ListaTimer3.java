/*
 * Lists the countdowns stored by DbHandler3 and, on a tap, offers a dialog to open or edit the
 * chosen one. Each row shows only the id and the name. A tap reads the full record again with
 * ViewDown and copies its six columns into local strings. The Open and Update buttons send these
 * values, under the same extra keys, to Countdown2Activity and UpdateCountDown. The back arrow
 * starts CountdownActivity.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaTimer3 extends AppCompatActivity {
    ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_countdown);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ListaTimer3.this, CountdownActivity.class);
                startActivity(intent);
            }
        });


        // The click listener below keeps using this handler after onCreate returns.
        DbHandler3 db = new DbHandler3(this);
        ArrayList<HashMap<String, String>> userList = db.GetAllDown();
        ListView lv = findViewById(R.id.user_list);
        // Only the id and name are bound to the row. R.id.id_down has to stay in row_lista_timer3,
        // because the tap handler finds the record by reading that view.
        ListAdapter adapter = new SimpleAdapter(
                ListaTimer3.this,
                userList,
                R.layout.row_lista_timer3,
                new String[]{"id_down", "nome_down"},
                new int[]{
                        R.id.id_down,
                        R.id.nome_down,



                }
        );


        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The view is searched inside the tapped row, so the id belongs to that row even
                // when row views are recycled.
                TextView id_down = view.findViewById(R.id.id_down);


                String id_val = id_down.getText().toString();
                Cursor cursor = db.ViewDown(id_val);

                // Columns are read by index 0 to 5. The query behind ViewDown must return them in
                // the order the local names list: id, name, ora, minuto, secondo, tempo.
                cursor.moveToFirst();
                final String id_downString = cursor.getString(0);
                String nome_downString = cursor.getString(1);
                String ora_downString = cursor.getString(2);
                String minuto_downString = cursor.getString(3);
                String secondo_downString = cursor.getString(4);
                String tempo_downString = cursor.getString(5);
                // The cursor is closed before the dialog opens. The listeners use only the copied
                // strings, which the anonymous classes capture.
                cursor.close();

                AlertDialog.Builder builder = new AlertDialog.Builder(ListaTimer3.this);
                builder.setTitle("UPDATE COUNTDOWN");

                // Neutral, negative and positive give the three separate dialog buttons. Close
                // only dismisses the dialog.
                builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // codice per aprire il dettaglio
                        Intent modify_intent = new Intent(getApplicationContext(), Countdown2Activity.class);
                        // These six extras match the Update button's extras key for key, so both
                        // screens receive the same record.
                        modify_intent.putExtra("id_down", id_downString);
                        modify_intent.putExtra("nome_down", nome_downString);
                        modify_intent.putExtra("ora_down", ora_downString);
                        modify_intent.putExtra("minuto_down", minuto_downString);
                        modify_intent.putExtra("secondo_down", secondo_downString);
                        modify_intent.putExtra("tempo_down", tempo_downString);
                        startActivity(modify_intent);
                    }
                });

                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // codice per update
                        Intent modify_intent = new Intent(getApplicationContext(), UpdateCountDown.class);
                        // The target screen gets every value as a String, including the numeric
                        // columns.
                        modify_intent.putExtra("id_down", id_downString);
                        modify_intent.putExtra("nome_down", nome_downString);
                        modify_intent.putExtra("ora_down", ora_downString);
                        modify_intent.putExtra("minuto_down", minuto_downString);
                        modify_intent.putExtra("secondo_down", secondo_downString);
                        modify_intent.putExtra("tempo_down", tempo_downString);
                        startActivity(modify_intent);
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

    }
}
