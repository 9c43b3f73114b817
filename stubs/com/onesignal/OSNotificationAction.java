/* Stand-in for the OneSignal push SDK, which no registry here serves; see README. */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
}
