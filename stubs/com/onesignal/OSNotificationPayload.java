/* Stand-in for the OneSignal push SDK, which no registry here serves; see README. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
