/* Stand-in for the OneSignal push SDK, which no registry here serves; see README. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
