/*
 * Holds one trip's display values for a list row; they are set once in the constructor and read
 * through getters.
 */
package com.quadero.keke_g_driver.Support;

public class RecycleValue {

    String picklocation,droplocation,drivercomm,pickdate,picktime,randamno,curencycode;

    /**
     * Argument order differs from field order: the first argument is randamno, which getBookidd
     * returns, and drivercomm comes sixth.
     */
    public RecycleValue(String randamno,String picklocation,String droplocation,String pickdate,String picktime,String drivercomm, String curencycode)
    {
        this.randamno = randamno;
        this.picklocation = picklocation;
        this.droplocation =droplocation;
        this.pickdate = pickdate;
        this.picktime = picktime;
        this.drivercomm =drivercomm;
        this.curencycode =curencycode;
    }

    public String getBookidd()
    {
        return randamno;
    }

    public String getPickloc()
    {
        return picklocation;
    }

    public String getDrivercom()
    {
        return drivercomm;
    }

    public String getPickdate()
    {
        return pickdate;
    }

    public String getPicktime()
    {
        return picktime;
    }

    public String getDroploc()
    {
        return droplocation;
    }

    public String getCurencycode()
    {
        return curencycode;
    }

}
