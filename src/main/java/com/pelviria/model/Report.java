package com.pelviria.model;

/**
 * One feedback record: the text, when it was sent (UTC ms), the app version and the sender.
 */
public class Report {
    private String message;
    private long time;
    private String appVersion;
    private MekaUser loggedUser;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLoggedUser(MekaUser loggedUser) {
        this.loggedUser = loggedUser;
    }
}
