package com.brivofen.gota.vo.server;

/**
 * Equal by id, so a list of them loaded by Gson can tell whether an update is already there.
 */
public class LiveUpdate {
    private String id;

    public LiveUpdate() {

    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LiveUpdate && id != null && id.equals(((LiveUpdate) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
