// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapLayer;
import com.ls.widgets.map.model.MapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map is what its layers hold: no tiles are loaded, so the map name and zoom level are not
 * used. Layers are kept in drawing order (ascending id). Map pixels show at map * scale - scroll.
 */
public class MapWidget extends View {

    private final List<MapLayer> layers = new ArrayList<MapLayer>();
    private final List<MapEventsListener> mapEventsListeners = new ArrayList<MapEventsListener>();
    private final MapConfig config = new MapConfig();
    private final int touchSlop;
    private OnMapTouchListener touchListener;
    private OnMapScrollListener scrollListener;
    private float scale = 1;
    private int maxZoomLevel;
    private boolean useSoftwareZoom;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapWidget(Bundle savedInstanceState, Context context, String mapName, int initialZoomLevel) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MapConfig getConfig() {
        return config;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    public void setMaxZoomLevel(int maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
    }

    public void setUseSoftwareZoom(boolean useSoftwareZoom) {
        this.useSoftwareZoom = useSoftwareZoom;
    }

    public MapLayer createLayer(long id) {
        int index = 0;
        while (index < layers.size() && layers.get(index).getId() < id)
            index++;
        MapLayer layer = new MapLayer(id, layers, this);
        layers.add(index, layer);
        return layer;
    }

    /** Returns null when no layer has this id. */
    public Layer getLayerById(long id) {
        for (MapLayer layer : layers)
            if (layer.getId() == id)
                return layer;
        return null;
    }

    public void removeAllLayers() {
        layers.clear();
        invalidate();
    }

    /** Centres the view on a map point, as far as the map extent allows. */
    public void scrollMapTo(Point mapPoint) {
        scrollMap(Math.round(mapPoint.x * scale - getWidth() / 2f), Math.round(mapPoint.y * scale - getHeight() / 2f));
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void addMapEventsListener(MapEventsListener listener) {
        mapEventsListeners.add(listener);
    }

    public void setOnMapScrolledListener(OnMapScrollListener listener) {
        scrollListener = listener;
    }

    /** Right and bottom edge of everything the layers hold, in map pixels. */
    private Point extent() {
        Point extent = new Point();
        for (MapLayer layer : layers) {
            for (int i = 0; i < layer.getMapObjectCount(); i++) {
                MapObject object = layer.getMapObjectByIndex(i);
                Drawable drawable = object.getDrawable();
                if (drawable == null)
                    continue;
                extent.x = Math.max(extent.x, object.getX() - object.getPivot().x + drawable.getIntrinsicWidth());
                extent.y = Math.max(extent.y, object.getY() - object.getPivot().y + drawable.getIntrinsicHeight());
            }
        }
        return extent;
    }

    private void scrollMap(int x, int y) {
        Point extent = extent();
        scrollTo(clamp(x, getWidth(), extent.x * scale), clamp(y, getHeight(), extent.y * scale));
    }

    private int clamp(int scroll, int view, float content) {
        if (content <= view)
            return config.mapCenteringEnabled ? -Math.round((view - content) / 2) : 0;
        return Math.max(0, Math.min(scroll, Math.round(content) - view));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollMap(getScrollX(), getScrollY());
    }

    /** Every scroll change tells the listener how far the map content moved on screen. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScrolledEvent(this, new MapScrolledEvent(oldl - l, oldt - t));
    }

    /** A drag scrolls the map; a touch that ends within the touch slop is a tap on the map. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)
                    dragging = true;
                if (dragging) {
                    int dx = Math.round(lastX - event.getX());
                    int dy = Math.round(lastY - event.getY());
                    lastX -= dx;
                    lastY -= dy;
                    scrollMap(getScrollX() + dx, getScrollY() + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging && touchListener != null) {
                    int mapX = (int) Math.floor((event.getX() + getScrollX()) / scale);
                    int mapY = (int) Math.floor((event.getY() + getScrollY()) / scale);
                    Point extent = extent();
                    // A tap beside the map (when it is centred in a larger view) touches nothing.
                    if (mapX >= 0 && mapY >= 0 && mapX < extent.x && mapY < extent.y)
                        touchListener.onTouch(this, new MapTouchedEvent(mapX, mapY));
                }
                break;
        }
        return true;
    }

    /** Objects whose drawable is hidden or fully transparent are not drawn. */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        for (MapLayer layer : layers) {
            for (int i = 0; i < layer.getMapObjectCount(); i++) {
                MapObject object = layer.getMapObjectByIndex(i);
                Drawable drawable = object.getDrawable();
                if (drawable == null || !drawable.isVisible() || drawable.getAlpha() == 0)
                    continue;
                // Callers change drawables in place, so the widget redraws when one asks for it.
                if (drawable.getCallback() == null)
                    drawable.setCallback(this);
                int left = object.getX() - object.getPivot().x;
                int top = object.getY() - object.getPivot().y;
                drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        invalidate();
    }
}
