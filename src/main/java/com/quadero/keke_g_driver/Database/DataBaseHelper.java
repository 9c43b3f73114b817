/*
 * CreateTable makes tables by a numeric code: 1 creates the driver-credentials table, 3 the
 * API-details table, and any other code does nothing. The table names are static constants that
 * other code splices into its SQL, such as the logstatus update in Yourrides.
 */
package com.quadero.keke_g_driver.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens or creates the app's private SQLite file in the first constructor and keeps the handle in
 * a static field, which later instances share.
 */
public class DataBaseHelper {
    public String MY_DATABASE_NAME = "KEKEG.db";
    public static SQLiteDatabase stdriver_db;
    Context cont;
     public static final String DriverDetails ="Driver_Credentials";
    public static final String Api_Details ="Driver_api_details";

    public DataBaseHelper(Context context)
    {
        // Reopens when the shared handle is null or was closed; otherwise the given context is
        // only stored and opens nothing.
        if (stdriver_db == null || !stdriver_db.isOpen()) stdriver_db = context.openOrCreateDatabase(MY_DATABASE_NAME, Context.MODE_PRIVATE, null);
        this.cont = context;
    }

    public void CreateTable(int i)
    {
        String ql = "";
        switch (i)
        {
            case 1:
                try
                {
                    // "if not exists" lets this run again without error once the table is there;
                    // any SQL error is printed and swallowed, so callers get no sign that it
                    // failed.
                    ql = "create table if not exists "+DriverDetails+" (drivername varchar(50),vehicleno varchar2(50),cartype varchar(50),driverid varcahr(50),deviceid varchar(50),userid varchar(50),password varchar2(50),mobile varchar2(50), url varchar2(500),drstatus varchar2(1),status integer(3) default '0', captainno varchar2(50), city varchar2(50), franchise varchar2(10), logstatus varchar2(10))";
                    stdriver_db.execSQL(ql);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            case 3:
                try
                {
                    ql = "create table if not exists "+Api_Details+"(checknotify varchar(50),displaynotify varchar(50),checkbooking varchar(50),acceptbooking varchar(50))";
                    stdriver_db.execSQL(ql);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            // Codes other than 1 and 3, e.g. CreateTable(2), create nothing.
            default:
                break;
        }
    }
}
