/*
 * Stores push notifications per user in a local SQLite table and reads them back as Notification
 * objects. The helper creates the table the first time the database is opened. addNotification
 * inserts one row and then closes the database. getNotifications returns every row whose userID
 * matches; with no ORDER BY, the order of the rows is not specified.
 */
package com.drarevel.mongezpay.Notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarevel.mongezpay.model.Notification;

import java.util.ArrayList;

public class DateBaseNotification extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "ThekaDateBase";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ITEMS = "Notification";
    private static final String KEY_ID = "notificationID";
    private static final String KEY_USERID = "userID";
    private static final String KEY_TITLE = "notificationTitle";
    private static final String KEY_DESCRIPTION = "notificationDesc";

    /**
     * AUTOINCREMENT gives each row a rising id that is never reused, and that id is later read
     * back as a string.
     */
    private static final String CREATE_TABLE_ITEMS = "CREATE TABLE " + TABLE_ITEMS
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_USERID + " TEXT,"
            + KEY_TITLE + " TEXT,"
            + KEY_DESCRIPTION + " TEXT"
            + " );";



    public DateBaseNotification(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ITEMS);
    }

    /**
     * Any version bump drops the table, so every stored notification is lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        onCreate(db);
    }


    /**
     * The address argument is stored in the title column. A failed insert returns -1 and is only
     * logged, never reported to the caller.
     */
    public void addNotification(String userID, String address , String description) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USERID,userID);
        values.put(KEY_TITLE, address);
        values.put(KEY_DESCRIPTION, description);

        long id = db.insert(TABLE_ITEMS, null, values);
        db.close();
        if (id == -1) {
            Log.e("** insert", "failed");
        } else {
            Log.e("** insert", "done");
        }
    }

    public ArrayList<Notification> getNotifications(String userID) {
        ArrayList<Notification> factoryArrayList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_ITEMS+" WHERE "+KEY_USERID+" = ?";
        SQLiteDatabase db = this.getWritableDatabase();

        // String.valueOf on a null String yields the text "null", so a null userID matches only
        // rows saved under that text.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(userID)});
        // An empty result leaves moveToFirst false, so the method returns an empty list rather
        // than null. userID is not copied into the returned objects.
        if (c.moveToFirst()) {

            do {
                Notification notification = new Notification();
                notification.setId(c.getString(c.getColumnIndex(KEY_ID)));
                notification.setAddress(c.getString(c.getColumnIndex(KEY_TITLE)));
                notification.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));

                factoryArrayList.add(notification);
            } while (c.moveToNext());
        }

        c.close();
        return factoryArrayList;
    }


}
