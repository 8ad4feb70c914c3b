// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.model.MapObject;

/** Map objects kept in insertion order; ids are matched with equals() and may repeat. */
public interface Layer {

    void addMapObject(MapObject mapObject);

    /** The first object with this id, or null. */
    MapObject getMapObject(Object id);

    int getMapObjectCount();

    MapObject getMapObjectByIndex(int index);

    /** Removes the first object with this id; an unknown id is ignored. */
    void removeMapObject(Object id);
}
