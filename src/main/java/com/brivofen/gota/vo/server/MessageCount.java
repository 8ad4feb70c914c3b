/*
 * Wraps a single count; the no-argument constructor lets Gson fill it from JSON.
 */
package com.brivofen.gota.vo.server;

public class MessageCount {
    private long count;

    public MessageCount() {

    }

    public MessageCount(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
