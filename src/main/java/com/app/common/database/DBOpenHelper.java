/*
 * Opens the local boluo.db file through one shared helper and defines its four cache tables, all
 * with the same columns built by createBoluoTable. The framework calls onCreate on the first open
 * and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.app.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "boluo.db";
    public static final String NewBoluo_TableName = "boluo_new";//最新波萝表
    public static final String HotBoluo_TableName = "boluo_hot";//最热波萝表
    public static final String Recomment_TableName = "recomment";//推荐波萝表
    public static final String Story_TableName = "story";//故事表
    /**
     * Raising this number makes the framework call onUpgrade on the next open of an older database
     * file.
     */
    private static final int DATABASE_VERSION = 2;

    private static DBOpenHelper instance;

    /**
     * Synchronized so two threads can't both see null and build two helpers; the first caller's
     * context is the one kept, and later contexts are ignored.
     */
    public static synchronized DBOpenHelper getDBOpenHelper(Context context) {
        if(instance == null){
            instance = new DBOpenHelper(context);
        }
        return instance;
    }

    private DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createBoluoTable(NewBoluo_TableName));
        sqLiteDatabase.execSQL(createBoluoTable(HotBoluo_TableName));
        sqLiteDatabase.execSQL(createBoluoTable(Recomment_TableName));
        sqLiteDatabase.execSQL(createBoluoTable(Story_TableName));
    }

    private String createBoluoTable(String tableName) {
        // The autoincrement _id gives the insertion order that BoluoDbManager pages by; IF NOT
        // EXISTS lets the statement run again without error.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id integer primary key autoincrement, "
                + "boluoId INTEGER, "
                + "title TEXT, "
                + "content TEXT, "
                + "support INTEGER, "
                + "uid TEXT, "
                + "against INTEGER, "
                + "comment INTEGER, "
                + "createTime INTEGER, "
                + "is_support TEXT, "
                + "longitude TEXT, "
                + "latitude TEXT)";
        return sql;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a version-1 file is rebuilt: opened with version 2, its four tables are dropped and
        // recreated empty, so all cached rows are lost.
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NewBoluo_TableName);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + HotBoluo_TableName);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Recomment_TableName);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Story_TableName);
            sqLiteDatabase.execSQL(createBoluoTable(NewBoluo_TableName));
            sqLiteDatabase.execSQL(createBoluoTable(HotBoluo_TableName));
            sqLiteDatabase.execSQL(createBoluoTable(Recomment_TableName));
            sqLiteDatabase.execSQL(createBoluoTable(Story_TableName));
        }
    }
}
