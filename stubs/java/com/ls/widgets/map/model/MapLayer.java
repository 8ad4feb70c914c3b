// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.model;

import android.view.View;

import com.ls.widgets.map.interfaces.Layer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One layer of a MapWidget. Objects may be added while a caller walks the layer by index.
 * stack is the widget's drawing order, which bringToFront changes.
 */
public class MapLayer implements Layer {

    private final long id;
    private final List<MapLayer> stack;
    private final View owner;
    private final List<MapObject> objects = new CopyOnWriteArrayList<MapObject>();

    public MapLayer(long id, List<MapLayer> stack, View owner) {
        this.id = id;
        this.stack = stack;
        this.owner = owner;
    }

    public long getId() {
        return id;
    }

    @Override
    public void addMapObject(MapObject mapObject) {
        mapObject.owner = owner;
        objects.add(mapObject);
        owner.invalidate();
    }

    @Override
    public MapObject getMapObject(Object id) {
        for (MapObject mapObject : objects)
            if (Objects.equals(mapObject.getId(), id))
                return mapObject;
        return null;
    }

    @Override
    public int getMapObjectCount() {
        return objects.size();
    }

    @Override
    public MapObject getMapObjectByIndex(int index) {
        return objects.get(index);
    }

    @Override
    public void removeMapObject(Object id) {
        MapObject mapObject = getMapObject(id);
        if (mapObject != null) {
            objects.remove(mapObject);
            owner.invalidate();
        }
    }

    public void clearAll() {
        objects.clear();
        owner.invalidate();
    }

    /** Draws this layer above all others of its widget. */
    public void bringToFront() {
        if (stack.remove(this))
            stack.add(this);
        owner.invalidate();
    }
}
