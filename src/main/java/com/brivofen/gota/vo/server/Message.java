package com.brivofen.gota.vo.server;

/**
 * A message between armies, or to a clan. time is in epoch milliseconds.
 */
public class Message {
    private String from;
    private String fromId;
    private String to;
    private String toId;
    private String text;
    private long time;

    public Message() {

    }

    public String getFrom() {
        return from;
    }

    public String getFromId() {
        return fromId;
    }

    public String getTo() {
        return to;
    }

    public String getToId() {
        return toId;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
