/*
 * Shows the workouts saved through DbHandler in a ListView and opens the tapped one in
 * TimeBoxingView. Each row binds the "id" and "nome_work" map entries to two TextViews. On a tap,
 * the id is read back from the row view and the full row is loaded with ViewWorkout; its five
 * columns then travel to TimeBoxingView as string extras.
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

public class ListaTimer extends AppCompatActivity{
    ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_time_boxing);
        // Keeps the display awake while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        ///Pulsante back
        btn_back = findViewById(R.id.btn_back);

        //user click action
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(); //nuovo intent per tornare al MainActivity

                // This activity is not finished, so it stays in the back stack beneath
                // MainActivity.
                intent.setClass(ListaTimer.this, MainActivity.class);
                startActivity(intent);
            }
        });



        ///Lista dei circuiti salvati
        DbHandler db= new DbHandler(this);
        // The list is read once in onCreate, so workouts changed elsewhere appear only when the
        // activity is created again.
        ArrayList<HashMap<String,String>> userList=db.GetAllWorkout();//******riceve arraylist mappa java di nome e id
        ListView listView = findViewById(R.id.user_list);
        ListAdapter adapter= new SimpleAdapter(ListaTimer.this,userList,R.layout.row_lista_timer,
                new String[]{"id","nome_work"},
                new int[]{R.id.id,R.id.nome_work});
        listView.setAdapter(adapter); //listview passata a listadapter con numerazione id




        //alla pressione
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The id comes from the row's text, which the adapter filled from the "id" key,
                // rather than from position or rowId.
                TextView idText = view.findViewById(R.id.id); //recupero l'id della riga


                String idrows = idText.getText().toString();
                Cursor cursor = db.ViewWorkout(idrows);
                cursor.moveToFirst();
                // Indexes follow the CREATE TABLE order in DbHandler: 0 id, 1 nome_work, 2 round,
                // 3 work, 4 break.
                String idbox= cursor.getString(0);
                String nome_work = cursor.getString(1);
                String round = cursor.getString(2);
                String work = cursor.getString(3);
                String breakString = cursor.getString(4);
                cursor.close();

                // Every value is passed as a string, under the keys "id", "nome_work", "round",
                // "work" and "break".
                Intent modify_intent = new Intent(getApplicationContext(), TimeBoxingView.class);
                modify_intent.putExtra("id", idbox);
                modify_intent.putExtra("nome_work", nome_work);
                modify_intent.putExtra("round", round);
                modify_intent.putExtra("work", work);
                modify_intent.putExtra("break", breakString);
                startActivity(modify_intent);
            }
        });
    }
}
