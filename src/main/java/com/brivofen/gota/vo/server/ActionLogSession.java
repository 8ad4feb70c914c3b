/*
 * Pairs a session start time with its list of actions and rebuilds one from JSON with Gson, which
 * fills the private fields by name. The list stays null until setActionLogList is called or the
 * parsed JSON supplies it, so readers must allow for a null list.
 */
package com.brivofen.gota.vo.server;

import com.brivofen.gota.vo.client.ActionLog;
import com.google.gson.Gson;

import java.util.List;

/**
 * The actions logged since sessionStart (epoch milliseconds).
 */
public class ActionLogSession {
    private long sessionStart;
    private List<ActionLog> actionLogList;

    public ActionLogSession() {

    }

    public ActionLogSession(long sessionStart) {
        this.sessionStart = sessionStart;
    }

    public void setActionLogList(List<ActionLog> actionLogList) {
        this.actionLogList = actionLogList;
    }

    /**
     * A null string returns null without reaching Gson.
     */
    public static ActionLogSession create(String json) {
        if (json == null) {
            return null;
        }

        return new Gson().fromJson(json, ActionLogSession.class);
    }
}
