/*
 * Keeps saved timer records in their own SQLite database "db_timer". Its one table has an
 * autoincrement id_timer plus nome_timer, ora, data and tempo, stored as text. Each public method
 * opens the database and runs one parameterized query, insert or delete. No update method is
 * defined here, so a record changes only by being deleted and added again. onUpgrade drops and
 * recreates the table.
 */
package com.evtatra.timeboxing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public class DbHandler2 extends SQLiteOpenHelper{
    //database version
    private static final int DB_VERSION =1;
    //database name
    private static final String DB_NAME ="db_timer";
    //table name
    public static final String TABLE_TIMER ="table_timer";
    //columns name
    public static final String ID_TIMER= "id_timer";
    public static final String NOME_TIMER ="nome_timer";
    public static final String ORA="ora";
    public static final String DATA="data";
    public static final String TEMPO="tempo";

    public DbHandler2(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
//create table with fields
        String CREATE_TABLE="CREATE TABLE "+TABLE_TIMER+"("+ ID_TIMER +  " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NOME_TIMER+ " TEXT, "+ORA+" TEXT, " +DATA+" TEXT, "+TEMPO+" TEXT)";
        db.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreating on a version change discards every stored timer.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_TIMER);
        onCreate(db);
    }

    public boolean isExistsTimer(String nome) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Exact match on nome_timer through a bound argument; true when any row already uses that
        // name.
        Cursor cursor = database.rawQuery("SELECT " + NOME_TIMER + " FROM "
                + TABLE_TIMER + " WHERE " + NOME_TIMER + "=?", new String[]{String.valueOf(nome)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    //add new timer to db
    void AddNewTimer(String nome_timer, String ora,String data,String tempo){
        // No duplicate check is made here; isExistsTimer answers that separately.
        SQLiteDatabase database =this.getWritableDatabase();
        ContentValues contentValue=new ContentValues();
        contentValue.put(NOME_TIMER, nome_timer);
        contentValue.put(ORA, ora);
        contentValue.put(DATA,data);
        contentValue.put(TEMPO,tempo);
        database.insert(TABLE_TIMER,null,contentValue);
        database.close();
    }

    public ArrayList<HashMap<String, String>> GetAllTimer() {
        SQLiteDatabase database =this.getWritableDatabase();
        ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
        // Each row becomes a map whose keys equal the column names, so all five values reach a
        // list adapter; an empty table gives an empty list.
        String query="SELECT * FROM "+ TABLE_TIMER;//******con questo recupero tutte le colonne
        Cursor cursor=database.rawQuery(query,null);
        while (cursor.moveToNext()){
            HashMap<String,String> user=new HashMap<String,String>();
            user.put("id_timer",cursor.getString(cursor.getColumnIndex(ID_TIMER)));
            user.put("nome_timer",cursor.getString(cursor.getColumnIndex(NOME_TIMER)));
            user.put("ora",cursor.getString(cursor.getColumnIndex(ORA)));
            user.put("data",cursor.getString(cursor.getColumnIndex(DATA)));
            user.put("tempo",cursor.getString(cursor.getColumnIndex(TEMPO)));
            userList.add(user);
        }
        cursor.close();
        return  userList;
    }

    public Cursor ViewTimer(String id) {
        SQLiteDatabase database =this.getWritableDatabase();
        // The cursor is left on the first row with that id_timer; the caller must close it.
        Cursor cursor = database.rawQuery("select * from "+ TABLE_TIMER +" where id_timer =?", new String[]{id} );
        if(cursor != null){
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex(NOME_TIMER));
        }
        return cursor;
    }

    public void DeleteTimer(int userid) {
        SQLiteDatabase database =this.getWritableDatabase();
        // Matches on id_timer; an unknown id deletes nothing.
        database.delete(DbHandler2.TABLE_TIMER, DbHandler2.ID_TIMER + " = ?",new String[]{String.valueOf(userid)});
        database.close();
    }
}
