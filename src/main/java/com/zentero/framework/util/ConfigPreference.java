/*
 * Base for typed settings stores that keep scalar values in SharedPreferences and byte arrays in a
 * private SQLite table. The name a subclass passes becomes both the preference file name, with
 * ".preference" appended, and the database name, with ".db" appended. The protected getters catch
 * type and other errors and return defaults instead of throwing. The put methods report success as
 * a boolean.
 */
package com.zentero.framework.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;

public abstract class ConfigPreference {
    private static final String DB_NAME = ".db";
    /**
     * Default SharedPreferences mode; 0 is Context.MODE_PRIVATE.
     */
    private static final int MODE = 0;
    private static final String SP_NAME = ".preference";
    protected final String TAG;
    protected Context mContext;
    private ConfigPreferenceDB mPreferenceDB;
    private int mSPAccessMode;
    private String mSPFileName;
    private SharedPreferences mSharedPreferences;

    /**
     * Holds one writable database, opened as soon as the helper is constructed. If opening fails,
     * mDatabase stays null, and insert, update and query then return false, false and null.
     */
    private class ConfigPreferenceDB extends SQLiteOpenHelper {
        private static final String DATA = "data";
        private static final int DATABASE_VERSION = 1;
        private static final String KEY = "key";
        private static final String TABLE_BYTE_PREFERENCE = "byte_preference";
        private static final String TAG = "ConfigPreferenceDB";
        private SQLiteDatabase mDatabase;

        ConfigPreferenceDB(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
            try {
                this.mDatabase = getWritableDatabase();
            } catch (Exception e) {
                LogUtil.w(TAG, e);
            }
        }

        protected void finalize() throws Throwable {
            if (this.mDatabase != null) {
                this.mDatabase.close();
            }
            super.finalize();
        }

        public boolean insert(ContentValues contentValues) {
            boolean inserted = false;
            try {
                // SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as
                // inserted.
                if (!(this.mDatabase == null || this.mDatabase.insert(TABLE_BYTE_PREFERENCE, null, contentValues) == -1)) {
                    inserted = true;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e);
            }
            return inserted;
        }

        public void onCreate(SQLiteDatabase db) {
            // Keys are not unique in this table; readers get the newest row through the _id DESC
            // ordering in query().
            db.execSQL("CREATE TABLE IF NOT EXISTS byte_preference (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,data BLOB);");
        }

        /**
         * Only logs; no schema change is made on upgrade.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }

        public Cursor query(String[] columns, String selection, String[] selectionArgs) {
            Cursor cursor = null;
            try {
                if (this.mDatabase != null) {
                    // Newest rows come first, so a caller reading the first row gets the most
                    // recent value for a key.
                    cursor = this.mDatabase.query(TABLE_BYTE_PREFERENCE, columns, selection, selectionArgs, null, null, "_id DESC");
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e);
            }
            return cursor;
        }

        public boolean update(ContentValues contentValues, String whereClause, String[] whereArgs) {
            boolean updated = false;
            try {
                // Any non-negative row count counts as success, including 0 rows matched.
                if (!(this.mDatabase == null || this.mDatabase.update(TABLE_BYTE_PREFERENCE, contentValues, whereClause, whereArgs) < 0)) {
                    updated = true;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e);
            }
            return updated;
        }
    }

    public ConfigPreference(Context context, String name) {
        this(context, name, MODE);
    }

    /**
     * A null or empty name throws. For example, the name "user" gives the preference file
     * "user.preference" and the database "user.db".
     */
    public ConfigPreference(Context context, String name, int mode) {
        this.TAG = getClass().getSimpleName();
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("config filename cannot be empty");
        }
        this.mContext = context.getApplicationContext();
        this.mSPFileName = name + SP_NAME;
        this.mSPAccessMode = mode;
        this.mSharedPreferences = context.getSharedPreferences(this.mSPFileName, this.mSPAccessMode);
        this.mPreferenceDB = new ConfigPreferenceDB(context, name + DB_NAME);
    }

    /**
     * Checks SharedPreferences only, so keys stored with putByteArray are not found here.
     */
    protected boolean contain(String key) {
        return this.mSharedPreferences.contains(key);
    }

    /**
     * Returns false both when the key is missing and when the stored value has another type.
     */
    protected boolean getBoolean(String key) {
        boolean value = false;
        try {
            value = this.mSharedPreferences.getBoolean(key, false);
        } catch (ClassCastException e) {
            LogUtil.e(this.TAG, "preference with this name that is not a boolean.", e);
        } catch (Exception e2) {
            LogUtil.e(this.TAG, "caught unknows exception!", e2);
        }
        return value;
    }

    /**
     * Returns null for a missing key, for a database that could not be opened, and on any error.
     * When several rows share the key, the newest one is returned.
     */
    protected byte[] getByteArray(String key) {
        try {
            Cursor query = this.mPreferenceDB.query(new String[]{ConfigPreferenceDB.DATA}, "key=?", new String[]{key});
            if (query == null) {
                return null;
            }
            try {
                if (query.getCount() <= 0) {
                    return null;
                }
                query.moveToFirst();
                return query.getBlob(query.getColumnIndex(ConfigPreferenceDB.DATA));
            } finally {
                query.close();
            }
        } catch (Exception e) {
            LogUtil.e(this.TAG, "caught unknows exception!", e);
            return null;
        }
    }

    protected int getInt(String key) {
        int value = 0;
        try {
            value = this.mSharedPreferences.getInt(key, 0);
        } catch (ClassCastException e) {
            LogUtil.e(this.TAG, "preference with this name that is not a int.", e);
        } catch (Exception e2) {
            LogUtil.e(this.TAG, "caught unknows exception!", e2);
        }
        return value;
    }

    protected long getLong(String key) {
        long value = 0;
        try {
            value = this.mSharedPreferences.getLong(key, value);
        } catch (ClassCastException e) {
            LogUtil.e(this.TAG, "preference with this name that is not a long.", e);
        } catch (Exception e2) {
            LogUtil.e(this.TAG, "caught unknows exception!", e2);
        }
        return value;
    }

    /**
     * A missing key gives an empty string, but a value of another type gives null, so callers must
     * handle both.
     */
    protected String getString(String key) {
        String value = null;
        try {
            value = this.mSharedPreferences.getString(key, "");
        } catch (ClassCastException e) {
            LogUtil.e(this.TAG, "preference with this name that is not a String.", e);
        } catch (Exception e2) {
            LogUtil.e(this.TAG, "caught unknows exception!", e2);
        }
        return value;
    }

    /**
     * commit() writes synchronously and returns whether the write reached storage; the other
     * scalar setters work the same way.
     */
    protected boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    /**
     * Reads first to choose between insert and update: an existing non-null blob is updated in
     * every row with that key, and otherwise a new row is inserted. Storing null data makes later
     * reads return null, so the next put inserts another row, which the query ordering then
     * returns first.
     */
    protected boolean putByteArray(String key, byte[] data) {
        boolean saved = false;
        try {
            boolean isNew = getByteArray(key) == null;
            ContentValues contentValues = new ContentValues();
            contentValues.put(ConfigPreferenceDB.KEY, key);
            contentValues.put(ConfigPreferenceDB.DATA, data);
            if (isNew) {
                saved = this.mPreferenceDB.insert(contentValues);
            } else {
                saved = this.mPreferenceDB.update(contentValues, "key=?", new String[]{key});
            }
        } catch (Exception e) {
            LogUtil.e(this.TAG, "caught unknows exception!", e);
        }
        return saved;
    }

    protected boolean putInt(String key, int value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    protected boolean putLong(String key, long value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    protected boolean putString(String key, String value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString(key, value);
        return edit.commit();
    }
}
