/*
 * Caches Boluo records in local SQLite tables so lists can be shown from storage; every public
 * method takes the table name, one of the table constants in DBOpenHelper. addBoluo writes a
 * record by looking up its boluoId and then inserting or updating, getBoluoList reads back ten
 * rows in insertion order, and getBoluo reads one record. The columns written by getContentValues
 * and read by both readers must match the schema built in DBOpenHelper. The public methods close
 * each cursor they open, and destroy must be the last call because it closes and drops the
 * database handle.
 */
package com.app.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.common.model.Boluo;
import com.app.common.util.LogTool;

import java.util.ArrayList;

public class BoluoDbManager {
    private static final String TAG = "BoluoDbManager";

    /**
     * Set in the constructor and set to null by destroy, after which any other method throws
     * NullPointerException.
     */
    private SQLiteDatabase db;

    /**
     * Uses the process-wide helper, so all managers share one database; the first open creates or
     * upgrades the tables.
     */
    public BoluoDbManager(Context context) {
        DBOpenHelper dbOpenHelper = DBOpenHelper.getDBOpenHelper(context);
        db = dbOpenHelper.getReadableDatabase();
    }

    public void addBoluo(String table, Boluo boluo) {
        String boluoId = boluo.getId();
        // A null id always inserts, so repeated saves of an id-less Boluo add duplicate rows.
        Cursor cursor = boluoId == null ? null : getBoluoById(table, boluoId);
        // A count of zero means no row holds this id, so a new row is added; otherwise every row
        // with that id is overwritten with the new values.
        if (cursor == null || cursor.getCount() <= 0) {
            insertBoluo(table, boluo);
        } else {
            updateBoluoById(table, boluo);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Keys must equal the column names in DBOpenHelper; _id is left out so SQLite assigns the next
     * autoincrement value.
     */
    private ContentValues getContentValues(Boluo boluo)
    {
        ContentValues cv = new ContentValues();
        cv.put("boluoId", boluo.getId());
        cv.put("title", boluo.getTitle());
        cv.put("content", boluo.getContent());
        cv.put("support", boluo.getSupport());
        cv.put("uid", boluo.getUid());
        cv.put("against", boluo.getAgainst());
        cv.put("comment", boluo.getComment());
        cv.put("createTime", boluo.getCreateTime());
        cv.put("is_support", boluo.getIs_support());
        cv.put("longitude", boluo.getLongitude());
        cv.put("latitude", boluo.getLatitude());
        return cv;
    }

    /**
     * Empties a table before a new first page is cached, so the cached rows are the newest page.
     */
    public void deleteAll(String table) {
        db.delete(table, null, null);
    }

    private void insertBoluo(String table, Boluo boluo) {
        ContentValues cv = getContentValues(boluo);
        db.insert(table, null, cv);
    }

    public void updateBoluoById(String table, Boluo boluo) {

        ContentValues cv = getContentValues(boluo);
        db.update(table, cv, "boluoId = ?", new String[]{String.valueOf(boluo.getId())});
    }

    private Cursor getBoluoById(String table, String boluoId) {
        return db.query(table, null, "boluoId = ?",new String[]{boluoId},null, null, null, null);
    }

    private Cursor getCursor(String table) {
        return db.query(table, null, null,null,null, null, null, null);
    }

    private Cursor getPageCursor(String table) {
        // Rows come back by ascending _id, which is insertion order, capped at ten; with 25 cached
        // rows only the ten inserted first are returned.
        return db.rawQuery("select * from "+table+" ORDER BY _id LIMIT 10", null);
    }

    public Boluo getBoluo(String table, String boluoId) {
        // Returned even when no row matches, so a missing id yields a Boluo with default fields
        // rather than null.
        Boluo boluo = new Boluo();
        Cursor cursor = getBoluoById(table, boluoId);
        LogTool.i(TAG, "size: "+cursor.getCount());
        // If several rows share the id, each pass overwrites the same fields, so the last row read
        // wins.
        while (cursor.moveToNext()) {
            boluo.setId(cursor.getString(cursor.getColumnIndex("boluoId")));
            boluo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            boluo.setContent(cursor.getString(cursor.getColumnIndex("content")));
            boluo.setSupport(cursor.getInt(cursor.getColumnIndex("support")));
            boluo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            boluo.setAgainst(cursor.getInt(cursor.getColumnIndex("against")));
            boluo.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
            boluo.setCreateTime(cursor.getInt(cursor.getColumnIndex("createTime")));
            boluo.setIs_support(cursor.getString(cursor.getColumnIndex("is_support")));
            boluo.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            boluo.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
        }
        cursor.close();
        return boluo;
    }

    public ArrayList<Boluo> getBoluoList(String table) {
        ArrayList<Boluo> boluoList = new ArrayList<>();
        // Each cursor row becomes a new Boluo, so the list holds at most ten entries and is empty
        // when the table is.
        Cursor cursor = getPageCursor(table);
        while (cursor.moveToNext()) {
            Boluo boluo = new Boluo();
            boluo.setId(cursor.getString(cursor.getColumnIndex("boluoId")));
            boluo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            boluo.setContent(cursor.getString(cursor.getColumnIndex("content")));
            boluo.setSupport(cursor.getInt(cursor.getColumnIndex("support")));
            boluo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            boluo.setAgainst(cursor.getInt(cursor.getColumnIndex("against")));
            boluo.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
            boluo.setCreateTime(cursor.getInt(cursor.getColumnIndex("createTime")));
            boluo.setIs_support(cursor.getString(cursor.getColumnIndex("is_support")));
            boluo.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            boluo.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            boluoList.add(boluo);
        }
        cursor.close();
        return boluoList;
    }

    public void destroy() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
