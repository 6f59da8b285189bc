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
    private static final int MODE = 0;
    private static final String SP_NAME = ".preference";
    protected final String TAG;
    protected Context mContext;
    private ConfigPreferenceDB mPreferenceDB;
    private int mSPAccessMode;
    private String mSPFileName;
    private SharedPreferences mSharedPreferences;

    private class ConfigPreferenceDB extends SQLiteOpenHelper {
        private static final String DATA = "data";
        private static final int DATABASE_VERSION = 1;
        private static final String KEY = "key";
        private static final String TABLE_BYTE_PREFERENCE = "byte_preference";
        private static final String TAG = "ConfigPreferenceDB";
        private SQLiteDatabase mDatabase;

        ConfigPreferenceDB(Context context, String str) {
            super(context, str, null, DATABASE_VERSION);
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
            boolean z = false;
            try {
                if (!(this.mDatabase == null || this.mDatabase.insert(TABLE_BYTE_PREFERENCE, null, contentValues) == -1)) {
                    z = true;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e);
            }
            return z;
        }

        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS byte_preference (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,data BLOB);");
        }

        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
            LogUtil.d(TAG, "Upgrading database from version " + i + " to " + i2 + ", which will destroy all old data");
        }

        public Cursor query(String[] strArr, String str, String[] strArr2) {
            Cursor cursor = null;
            try {
                if (this.mDatabase != null) {
                    cursor = this.mDatabase.query(TABLE_BYTE_PREFERENCE, strArr, str, strArr2, null, null, "_id DESC");
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e);
            }
            return cursor;
        }

        public boolean update(ContentValues contentValues, String str, String[] strArr) {
            boolean z = false;
            try {
                if (!(this.mDatabase == null || this.mDatabase.update(TABLE_BYTE_PREFERENCE, contentValues, str, strArr) < 0)) {
                    z = true;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e);
            }
            return z;
        }
    }

    public ConfigPreference(Context context, String str) {
        this(context, str, MODE);
    }

    public ConfigPreference(Context context, String str, int i) {
        this.TAG = getClass().getSimpleName();
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("config filename cannot be empty");
        }
        this.mContext = context.getApplicationContext();
        this.mSPFileName = new StringBuilder(String.valueOf(str)).append(SP_NAME).toString();
        this.mSPAccessMode = i;
        this.mSharedPreferences = context.getSharedPreferences(this.mSPFileName, this.mSPAccessMode);
        this.mPreferenceDB = new ConfigPreferenceDB(context, new StringBuilder(String.valueOf(str)).append(DB_NAME).toString());
    }

    protected boolean contain(String str) {
        return this.mSharedPreferences.contains(str);
    }

    protected boolean getBoolean(String str) {
        boolean z = false;
        try {
            z = this.mSharedPreferences.getBoolean(str, false);
        } catch (ClassCastException e) {
            LogUtil.e(this.TAG, "preference with this name that is not a boolean.", e);
        } catch (Exception e2) {
            LogUtil.e(this.TAG, "caught unknows exception!", e2);
        }
        return z;
    }

    protected byte[] getByteArray(String str) {
        try {
            Cursor query = this.mPreferenceDB.query(new String[]{ConfigPreferenceDB.DATA}, "key=?", new String[]{str});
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

    protected int getInt(String str) {
        int i = MODE;
        try {
            i = this.mSharedPreferences.getInt(str, MODE);
        } catch (ClassCastException e) {
            LogUtil.e(this.TAG, "preference with this name that is not a int.", e);
        } catch (Exception e2) {
            LogUtil.e(this.TAG, "caught unknows exception!", e2);
        }
        return i;
    }

    protected long getLong(String str) {
        long j = 0;
        try {
            j = this.mSharedPreferences.getLong(str, j);
        } catch (ClassCastException e) {
            LogUtil.e(this.TAG, "preference with this name that is not a long.", e);
        } catch (Exception e2) {
            LogUtil.e(this.TAG, "caught unknows exception!", e2);
        }
        return j;
    }

    protected String getString(String str) {
        String str2 = null;
        try {
            str2 = this.mSharedPreferences.getString(str, "");
        } catch (ClassCastException e) {
            LogUtil.e(this.TAG, "preference with this name that is not a String.", e);
        } catch (Exception e2) {
            LogUtil.e(this.TAG, "caught unknows exception!", e2);
        }
        return str2;
    }

    protected boolean putBoolean(String str, boolean z) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putBoolean(str, z);
        return edit.commit();
    }

    protected boolean putByteArray(String str, byte[] bArr) {
        boolean z = false;
        try {
            Object obj = getByteArray(str) == null ? 1 : null;
            ContentValues contentValues = new ContentValues();
            contentValues.put(ConfigPreferenceDB.KEY, str);
            contentValues.put(ConfigPreferenceDB.DATA, bArr);
            if (obj != null) {
                z = this.mPreferenceDB.insert(contentValues);
            } else {
                z = this.mPreferenceDB.update(contentValues, "key=?", new String[]{str});
            }
        } catch (Exception e) {
            LogUtil.e(this.TAG, "caught unknows exception!", e);
        }
        return z;
    }

    protected boolean putInt(String str, int i) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putInt(str, i);
        return edit.commit();
    }

    protected boolean putLong(String str, long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong(str, j);
        return edit.commit();
    }

    protected boolean putString(String str, String str2) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString(str, str2);
        return edit.commit();
    }
}
