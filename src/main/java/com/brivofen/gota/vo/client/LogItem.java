package com.brivofen.gota.vo.client;

/**
 * One war log entry. Entries of attacks on this army also carry the attacker and whether the
 * attack succeeded; for all others attackerId stays null.
 */
public class LogItem implements Comparable<LogItem> {
    private String title;
    private String message;
    private long time;
    private int image;
    private String attackerId;
    private String attackerName;
    private boolean isAttackSuccess;

    public LogItem() {

    }

    public LogItem(String title, String message, long time, int image) {
        this.title = title;
        this.message = message;
        this.time = time;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public int getImage() {
        return image;
    }

    public String getAttackerId() {
        return attackerId;
    }

    public void setAttackerId(String attackerId) {
        this.attackerId = attackerId;
    }

    public String getAttackerName() {
        return attackerName;
    }

    public void setAttackerName(String attackerName) {
        this.attackerName = attackerName;
    }

    public boolean getIsAttackSuccess() {
        return isAttackSuccess;
    }

    public void setIsAttackSuccess(boolean isAttackSuccess) {
        this.isAttackSuccess = isAttackSuccess;
    }

    /**
     * Newest first, so the last entry of a sorted log is the oldest.
     */
    @Override
    public int compareTo(LogItem o) {
        return Long.compare(o.time, time);
    }
}
