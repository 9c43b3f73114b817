/* Stand-in for Google Play services (the app binds to a host app on the device that Robolectric does not have); see README. */
package com.google.android.gms.common.api;

public final class Api {
}
