/*
 * Lists the workouts stored by DbHandler and opens UpdateTimer for the one tapped, with no
 * confirmation dialog. Each row shows the id and the name. A tap looks the id up with ViewWorkout
 * and forwards five columns as string extras. The back arrow starts MainActivity.
 */
package com.evtatra.timeboxing;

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

public class ListaTimerUpdate extends AppCompatActivity {

    ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_timer_update);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ListaTimerUpdate.this, MainActivity.class);
                startActivity(intent);
            }
        });


        DbHandler db = new DbHandler(this);
        ArrayList<HashMap<String, String>> userList = db.GetAllWorkout();
        ListView lv = findViewById(R.id.user_list);
        // R.id.id is bound so the tap handler can read the record's id back from the row.
        ListAdapter adapter = new SimpleAdapter(
                ListaTimerUpdate.this,
                userList,
                R.layout.row_lista_timer,
                new String[]{"id", "nome_work"},
                new int[]{
                        R.id.id,
                        R.id.nome_work
                }
        );

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The lookup runs on the tapped row's own view, so the id belongs to that row.
                TextView id = view.findViewById(R.id.id);


                String id_val = id.getText().toString();
                Cursor cursor = db.ViewWorkout(id_val);

                // Columns are read by index, so the ViewWorkout query must return id, name, round,
                // work and break in that order.
                cursor.moveToFirst();
                String idString = cursor.getString(0);
                String nome_work = cursor.getString(1);
                String roundString = cursor.getString(2);
                String workString = cursor.getString(3);
                String breakString = cursor.getString(4);
                cursor.close();
                // Inizia l'attività di modifica
                Intent modify_intent = new Intent(getApplicationContext(), UpdateTimer.class);
                // All extras are Strings, including round, work and break, under the keys "id",
                // "nome_work", "round", "work" and "break".
                modify_intent.putExtra("id", idString);
                modify_intent.putExtra("nome_work", nome_work);
                modify_intent.putExtra("round", roundString);
                modify_intent.putExtra("work", workString);
                // startActivity runs only after all five extras are set, on the same line as the
                // last putExtra.
                modify_intent.putExtra("break", breakString); startActivity(modify_intent);
            }
        });
    }
}
