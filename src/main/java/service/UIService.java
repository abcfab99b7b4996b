/*
 * Base service giving subclasses size constants and a lazily fetched database handle; a failed
 * fetch is swallowed, so getDB returns null and tries again next call.
 */
package service;

import android.app.Service;

import application.UIApplication;

import com.lidroid.xutils.DbUtils;

public abstract class UIService extends Service {
    public static final float KB = 1024.0F;
    public static final float MB = KB * KB;

    private DbUtils dbUtils;

    public DbUtils getDB(){
        if (dbUtils==null){
            try {
                dbUtils= UIApplication.getDB();
            }catch (Exception ex){
            }
        }
        return dbUtils;
    }
}
