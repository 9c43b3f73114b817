/*
 * Reads the local driver row whose drstatus is '1' once, in the constructor, and keeps its columns
 * in string fields that the getters return unchanged. No data is read after construction, so a new
 * instance is needed to see later changes to the table. If no row matches, or the query or a
 * column lookup throws, the fields left unset stay null, and callers such as senduserid must
 * handle a null id.
 */
package com.quadero.keke_g_driver.Support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadero.keke_g_driver.Database.DataBaseHelper;

public class getDb {
    DataBaseHelper db ;
    /**
     * All fields stay null until the constructor finds a matching row.
     */
    String str_fid,str_DName,str_driverid,str_carType,str_vehicleNo,str_phone,str_url,str_capnum,str_city,str_logstatus;
    public getDb(Context con){
        try {
            db = new DataBaseHelper(con);
            db.CreateTable(1);
            Cursor Credentials = db.stdriver_db.rawQuery("select * from " + db.DriverDetails + " where drstatus ='1' ", null);
            // When several rows have drstatus '1', only the first row the cursor returns is read.
            if(Credentials.getCount()>0){
                Credentials.moveToFirst();

                // getColumnIndex returns -1 for a missing column, and getString with -1 throws,
                // which ends in the catch below.
                str_DName = Credentials.getString(Credentials.getColumnIndex("drivername"));
                str_driverid = Credentials.getString(Credentials.getColumnIndex("driverid"));
                str_vehicleNo = Credentials.getString(Credentials.getColumnIndex("vehicleno"));
                str_carType = Credentials.getString(Credentials.getColumnIndex("cartype"));
                str_url = Credentials.getString(Credentials.getColumnIndex("url"));
                str_phone = Credentials.getString(Credentials.getColumnIndex("mobile"));
                str_capnum = Credentials.getString(Credentials.getColumnIndex("captainno"));
                str_city = Credentials.getString(Credentials.getColumnIndex("city"));
                str_fid = Credentials.getString(Credentials.getColumnIndex("franchise"));
                str_logstatus =   Credentials.getString(Credentials.getColumnIndex("logstatus"));
                System.out.println("Gdb"+str_DName+str_driverid+str_vehicleNo+str_carType+str_url+
                        str_phone+str_capnum+str_city+str_fid+str_logstatus);
            }

            Credentials.close();
        }catch (Exception e){
            System.out.println("Getting details"+e.getMessage());
        }
    }

    public String getdrivername(){
        return str_DName;
    }
    public String getdriverid(){
        return str_driverid;
    }
    public String getvehicleno(){
        return str_vehicleNo;
    }
    public String getdriverPhoto(){
        return str_url;
    }
    public String getdriverphone(){
        return str_phone;
    }
    public String getcaptainnum(){
        return str_capnum;
    }
    public String getcity(){
        return str_city;
    }
    public String getFid(){
        return str_fid;
    }
    public String getLogStatus(){
        return str_logstatus;
    }
}
