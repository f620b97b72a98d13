package com.seldato.blood.db;

import android.content.Context;

import com.seldato.blood.bean.DaoMaster;
import com.seldato.blood.bean.DaoSession;

/**
 * Holds the one greenDAO session of the app's database. init may be called any number of times.
 */
public class DaoManager {
    private static final String DB_NAME = "blood.db";
    private static DaoManager instance;

    private Context appContext;
    private DaoSession daoSession;

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    /**
     * Opens the database on first use (again only for another application instance).
     */
    public synchronized void init(Context context) {
        if (daoSession == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(appContext, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
