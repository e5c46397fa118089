/*
 * Stores countdown presets in the SQLite database "db_down". Its one table has an autoincrement
 * id_down plus nome_down, ora_down, minuto_down, secondi_down and tempo_down, all held as text.
 * Each public method opens the database and issues one parameterized query, insert, update or
 * delete, and isExistsDown checks a name before saving. Listing returns only id, name and
 * tempo_down per row, while ViewDown hands back the full row as a cursor. Raising DB_VERSION drops
 * the table together with its rows.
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

public class DbHandler3 extends SQLiteOpenHelper{
    //database version
    private static final int DB_VERSION =1;
    //database name
    private static final String DB_NAME ="db_down";
    //table name
    public static final String TABLE_COUNTDOWN ="table_down";
    //columns name
    public static final String ID_COUNTDOWN= "id_down";
    public static final String NOME_COUNTDOWN ="nome_down";
    public static final String ORA_DOWN="ora_down";
    public static final String MINUTO_DOWN="minuto_down";
    public static final String SECONDI_DOWN="secondi_down";
    public static final String TEMPO_COUNTDOWN="tempo_down";

    public DbHandler3(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
//create table with fields
        String CREATE_TABLE="CREATE TABLE "+TABLE_COUNTDOWN+"("+ ID_COUNTDOWN +  " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NOME_COUNTDOWN+ " TEXT, "+ORA_DOWN+" TEXT, " +MINUTO_DOWN+" TEXT, "+SECONDI_DOWN+" TEXT, "+TEMPO_COUNTDOWN+" TEXT)";
        db.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreating on a version change discards every stored countdown.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_COUNTDOWN);
        onCreate(db);
    }

    public boolean isExistsDown(String nome) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Exact match on nome_down through a bound argument; true when any row already uses that
        // name.
        Cursor cursor = database.rawQuery("SELECT " + NOME_COUNTDOWN + " FROM "
                + TABLE_COUNTDOWN + " WHERE " + NOME_COUNTDOWN + "=?", new String[]{String.valueOf(nome)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    //add new countdown to db
    void AddNewDown(String nome_down, String ora_down,String minuto_down,String secondi_down,String tempo_down){
        // No duplicate check is made here; isExistsDown answers that separately.
        SQLiteDatabase database =this.getWritableDatabase();
        ContentValues contentValue=new ContentValues();
        contentValue.put(NOME_COUNTDOWN, nome_down);
        contentValue.put(ORA_DOWN, ora_down);
        contentValue.put(MINUTO_DOWN,minuto_down);
        contentValue.put(SECONDI_DOWN,secondi_down);
        contentValue.put(TEMPO_COUNTDOWN,tempo_down);
        database.insert(TABLE_COUNTDOWN,null,contentValue);
        database.close();
    }

    public ArrayList<HashMap<String, String>> GetAllDown() {
        SQLiteDatabase database =this.getWritableDatabase();
        ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
        // Every column is selected, but each map holds only "id_down", "nome_down" and
        // "tempo_down"; ora_down, minuto_down and secondi_down must be fetched through ViewDown.
        // An empty table gives an empty list.
        String query="SELECT * FROM "+ TABLE_COUNTDOWN;//******con questo recupero id, nome e tempo
        Cursor cursor=database.rawQuery(query,null);
        while (cursor.moveToNext()){
            HashMap<String,String> user=new HashMap<String,String>();
            user.put("id_down",cursor.getString(cursor.getColumnIndex(ID_COUNTDOWN)));
            user.put("nome_down",cursor.getString(cursor.getColumnIndex(NOME_COUNTDOWN)));
            user.put("tempo_down",cursor.getString(cursor.getColumnIndex(TEMPO_COUNTDOWN)));
            userList.add(user);
        }
        cursor.close();
        return  userList;
    }

    public Cursor ViewDown(String id) {
        SQLiteDatabase database =this.getWritableDatabase();
        // The cursor is returned positioned at the first match; the caller reads the columns and
        // must close it.
        Cursor cursor = database.rawQuery("select * from "+ TABLE_COUNTDOWN +" where id_down =?", new String[]{id} );
        if(cursor != null){
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex(ID_COUNTDOWN));
            cursor.getString(cursor.getColumnIndex(NOME_COUNTDOWN));
            cursor.getString(cursor.getColumnIndex(TEMPO_COUNTDOWN));
        }
        return cursor;
    }

    public int UpdateDown(int id, String nome_down, String ora_down,String minuto_down,String secondi_down,String tempo_down) {
        SQLiteDatabase database =this.getWritableDatabase();
        ContentValues contentValue=new ContentValues();
        // All five text columns are overwritten, so callers pass every value, not only the changed
        // ones; the result is the number of rows changed, 0 when no row has that id.
        contentValue.put(DbHandler3.ID_COUNTDOWN, id);
        contentValue.put(NOME_COUNTDOWN, nome_down);
        contentValue.put(ORA_DOWN, ora_down);
        contentValue.put(MINUTO_DOWN,minuto_down);
        contentValue.put(SECONDI_DOWN,secondi_down);
        contentValue.put(TEMPO_COUNTDOWN,tempo_down);
        int status = database.update(DbHandler3.TABLE_COUNTDOWN, contentValue, DbHandler3.ID_COUNTDOWN + " = ?",new String[] { String.valueOf(id) });
        return  status;
    }

    public void DeleteDown(int userid) {
        SQLiteDatabase database =this.getWritableDatabase();
        // Matches on id_down; an unknown id deletes nothing.
        database.delete(DbHandler3.TABLE_COUNTDOWN, DbHandler3.ID_COUNTDOWN + " = ?",new String[]{String.valueOf(userid)});
        database.close();
    }
}
