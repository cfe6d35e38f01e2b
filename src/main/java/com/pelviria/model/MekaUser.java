/*
 * Plain data bean for one user, carried between the app and the server record. Every field has a
 * getter, and every field except blocked and lastActivityTime also has a setter. blocked is kept
 * as the raw text and is read as a boolean only through isBlocked. lastActivityTime can only be
 * changed by stamping the current UTC time through updateLastAcitivityTime.
 */
package com.pelviria.model;

import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.StringUtil;

/**
 * The user record. Field names are the record's keys, so the bean maps to and from the server as is.
 */
public class MekaUser {
    /**
     * Key of the user across the app; other screens pass this value as the "uniqueId" or "jid"
     * extra.
     */
    private String uniqueId;
    private String name;
    /**
     * 0 = male, 1 = female.
     */
    private int gender;
    /**
     * Birthday in epoch milliseconds.
     */
    private long birthday;
    private String status;
    private String imHereTo;
    private String avatarUrl;
    private String coverImageUrl;
    private String xmppId;
    private long lastShareAppTime;
    /**
     * "yes" when the user is blocked.
     */
    private String blocked;
    private boolean registerCompleted;
    private boolean active;
    private String socialNetwork;
    private String socialId;
    /**
     * Only updateLastAcitivityTime writes this field, so it holds the device's UTC clock at the
     * last stamp, or 0 if it was never stamped.
     */
    private long lastActivityTime;

    /**
     * An explicit no-argument constructor, so the bean can be created empty and then filled
     * through its setters.
     */
    public MekaUser() {
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImHereTo() {
        return imHereTo;
    }

    public void setImHereTo(String imHereTo) {
        this.imHereTo = imHereTo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getXmppId() {
        return xmppId;
    }

    public void setXmppId(String xmppId) {
        this.xmppId = xmppId;
    }

    public long getLastShareAppTime() {
        return lastShareAppTime;
    }

    public void setLastShareAppTime(long lastShareAppTime) {
        this.lastShareAppTime = lastShareAppTime;
    }

    /**
     * The stored text becomes a boolean only here, by comparing it with "yes" through StringUtil;
     * callers never see the raw value.
     */
    public boolean isBlocked() {
        return StringUtil.isEqualsIgnoreCase(blocked, "yes");
    }

    public boolean isRegisterCompleted() {
        return registerCompleted;
    }

    public void setRegisterCompleted(boolean registerCompleted) {
        this.registerCompleted = registerCompleted;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }

    public void setSocialNetwork(String socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    /**
     * Same clock as MekaFireBase.updateInfoByField writes under "lastActivityTime".
     */
    public void updateLastAcitivityTime() {
        lastActivityTime = DateTimeUtil.getCurrentUtcTime();
    }
}
