package com.ixdemex.clicker.save.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the saved configurations in one SQLite table: the named configs and the one free config.
 */
public class ConfigDao {
    private static String logTag = "ConfigDao";
    private static final String TABLE = "custom_action_config";
    private static final String[] COLUMNS = new String[]{"id", "name", "config", "active_times",
            "interval", "touch_duration", "swipe_duration", "is_free"};

    private static ConfigDao instance;

    public static synchronized ConfigDao getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.helper.close();
            }
            instance = new ConfigDao(appContext);
        }
        return instance;
    }

    private final Context context;
    private final SQLiteOpenHelper helper;

    private ConfigDao(Context context) {
        this.context = context;
        this.helper = new SQLiteOpenHelper(context, "configs.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "name TEXT, "
                        + "config TEXT, "
                        + "active_times INTEGER, "
                        + "interval INTEGER, "
                        + "touch_duration INTEGER, "
                        + "swipe_duration INTEGER, "
                        + "is_free INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Replaces the free config with this one.
     */
    public void save(CustomActionConfig config) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, "is_free = ?", new String[]{"1"});
            config.setId(db.insert(TABLE, null, toValues(config)));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(logTag, "save free config id " + config.getId());
    }

    public long insert(CustomActionConfig config) {
        long id = helper.getWritableDatabase().insert(TABLE, null, toValues(config));
        config.setId(id);
        Log.d(logTag, "insert id " + id);
        return id;
    }

    public void update(CustomActionConfig config) {
        if (config.getId() == null) {
            insert(config);
        } else {
            int rows = helper.getWritableDatabase().update(TABLE, toValues(config), "id = ?",
                    new String[]{String.valueOf(config.getId())});
            Log.d(logTag, "update id " + config.getId() + " rows " + rows);
        }
    }

    public CustomActionConfig findById(long id) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The named configs, without the free one, in id order.
     */
    public List<CustomActionConfig> getAllConfigs() {
        List<CustomActionConfig> configs = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, "is_free = ?",
                new String[]{"0"}, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                configs.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return configs;
    }

    public void deleteConfig(CustomActionConfig config) {
        int rows = helper.getWritableDatabase().delete(TABLE, "id = ?",
                new String[]{String.valueOf(config.getId())});
        Log.d(logTag, "deleteConfig id " + config.getId() + " rows " + rows);
    }

    private ContentValues toValues(CustomActionConfig config) {
        ContentValues values = new ContentValues();
        values.put("name", config.getName());
        values.put("config", config.getConfig());
        values.put("active_times", config.getActiveTimes());
        values.put("interval", config.getInterval());
        values.put("touch_duration", config.getTouchDuration());
        values.put("swipe_duration", config.getSwipeDuration());
        values.put("is_free", config.getIsFree() ? 1 : 0);
        return values;
    }

    private CustomActionConfig fromCursor(Cursor cursor) {
        CustomActionConfig config = new CustomActionConfig();
        config.setId(cursor.getLong(0));
        config.setName(cursor.getString(1));
        config.setConfig(cursor.getString(2));
        config.setActiveTimes(cursor.getInt(3));
        config.setInterval(cursor.getInt(4));
        config.setTouchDuration(cursor.getInt(5));
        config.setSwipeDuration(cursor.getInt(6));
        config.setIsFree(cursor.getInt(7) == 1);
        return config;
    }
}
