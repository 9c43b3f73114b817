/* Stand-in for Google Play services (the app binds to a host app on the device that Robolectric does not have); see README. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
