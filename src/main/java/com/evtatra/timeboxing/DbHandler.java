/*
 * Wraps the SQLite database "db_work", which holds one table of saved workouts. Each row has an
 * autoincrement id plus nome_work, round, work and break, all stored as text. The framework calls
 * onCreate the first time the database is opened and onUpgrade when DB_VERSION grows. Each public
 * method opens the database and runs one parameterized query, insert, update or delete. ListaTimer
 * lists rows through GetAllWorkout and loads a tapped one through ViewWorkout, reading its columns
 * by position.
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

public class DbHandler extends SQLiteOpenHelper{
    //database version
    private static final int DB_VERSION =1;
    //database name
    private static final String DB_NAME ="db_work";
    //table name
    public static final String TABLE_WORK ="table_work";
    //columns name
    public static final String ID= "id";
    public static final String NOME_WORK ="nome_work";
    public static final String ROUND="round";
    public static final String WORK="work";
    public static final String BREAK="break";

    public DbHandler(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
//create table with fields
        String CREATE_TABLE="CREATE TABLE "+TABLE_WORK+"("+ ID +  " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NOME_WORK+ " TEXT, "+ROUND+" TEXT, " +WORK+" TEXT, "+BREAK+" TEXT)";
        db.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
// Drops the table and recreates it empty, so every saved workout is lost when the version changes.
db.execSQL("DROP TABLE IF EXISTS "+TABLE_WORK);
        onCreate(db);
    }

    public boolean isExists(String nome) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Exact, case-sensitive match on the name passed as a bound argument; true when at least
        // one row already has it.
        Cursor cursor = database.rawQuery("SELECT " + NOME_WORK + " FROM "
                + TABLE_WORK + " WHERE " + NOME_WORK + "=?", new String[]{String.valueOf(nome)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    //add new workout to db
    void AddNewWorkout(String nome_work, String round,String work,String breakString){
    // Inserts without checking the name, so the same name can be stored twice unless isExists is
    // consulted first.
    SQLiteDatabase database =this.getWritableDatabase();
    ContentValues contentValue=new ContentValues();
    contentValue.put(NOME_WORK, nome_work);
    contentValue.put(ROUND, round);
    contentValue.put(WORK,work);
    contentValue.put(BREAK,breakString);
    database.insert(TABLE_WORK,null,contentValue);
    database.close();
    }

    public ArrayList<HashMap<String, String>> GetAllWorkout() {
        SQLiteDatabase database =this.getWritableDatabase();
        ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
        // Only id and name are read; the map keys "id" and "nome_work" match the from-keys of the
        // SimpleAdapter in ListaTimer, and an empty table gives an empty list.
        String query="SELECT "+ ID+", "+ NOME_WORK +" FROM "+ TABLE_WORK;//******con questo recupero id e nome riga
        Cursor cursor=database.rawQuery(query,null);
        while (cursor.moveToNext()){
            HashMap<String,String> user=new HashMap<String,String>();
            user.put("id",cursor.getString(cursor.getColumnIndex(ID)));
            user.put("nome_work",cursor.getString(cursor.getColumnIndex(NOME_WORK)));
            userList.add(user);
        }
        cursor.close();
        return  userList;
    }

    public Cursor ViewWorkout(String id) {
        SQLiteDatabase database =this.getWritableDatabase();
        // The cursor comes back positioned on the matching row, if any; the caller reads it and
        // must close it.
        Cursor cursor = database.rawQuery("select * from "+ TABLE_WORK +" where id =?", new String[]{id} );
        if(cursor != null){
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex(NOME_WORK));
        }
        return cursor;
    }

    public int UpdateWorkout(int id, String nome_work, String round,String work,String breakString) {
        SQLiteDatabase database =this.getWritableDatabase();
        ContentValues contentValue=new ContentValues();
        // The id is written back unchanged; the result is the number of rows updated, 0 when no
        // row has that id.
        contentValue.put(DbHandler.ID, id);
        contentValue.put(DbHandler.NOME_WORK, nome_work);
        contentValue.put(DbHandler.ROUND, round);
        contentValue.put(DbHandler.WORK,work);
        contentValue.put(DbHandler.BREAK,breakString);
        int status = database.update(DbHandler.TABLE_WORK, contentValue, DbHandler.ID + " = ?",new String[] { String.valueOf(id) });
        return  status;
    }

    public void DeleteWorkout(int userid) {
        SQLiteDatabase database =this.getWritableDatabase();
        // Deleting an id that does not exist removes nothing.
        database.delete(DbHandler.TABLE_WORK, DbHandler.ID + " = ?",new String[]{String.valueOf(userid)});
        database.close();
    }
}
