// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.events;

/** A touch on one map object, named by its layer id and object id. */
public class ObjectTouchEvent {

    private final long layerId;
    private final Object objectId;

    public ObjectTouchEvent(long layerId, Object objectId) {
        this.layerId = layerId;
        this.objectId = objectId;
    }

    public long getLayerId() {
        return layerId;
    }

    public Object getObjectId() {
        return objectId;
    }
}
