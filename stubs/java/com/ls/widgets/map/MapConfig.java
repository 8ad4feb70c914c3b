// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map;

/** Settings of a MapWidget. Fling, zoom and zoom buttons are not offered, so only centring is used. */
public class MapConfig {

    boolean flingEnabled, pinchZoomEnabled, mapCenteringEnabled, softwareZoomEnabled, zoomBtnsVisible;
    int maxZoomLevelLimit, minZoomLevelLimit;

    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    public void setPinchZoomEnabled(boolean enabled) {
        pinchZoomEnabled = enabled;
    }

    /** When on, a map smaller than the view is shown in its middle. */
    public void setMapCenteringEnabled(boolean enabled) {
        mapCenteringEnabled = enabled;
    }

    public void setMaxZoomLevelLimit(int limit) {
        maxZoomLevelLimit = limit;
    }

    public void setMinZoomLevelLimit(int limit) {
        minZoomLevelLimit = limit;
    }

    public void setSoftwareZoomEnabled(boolean enabled) {
        softwareZoomEnabled = enabled;
    }

    public void setZoomBtnsVisible(boolean visible) {
        zoomBtnsVisible = visible;
    }
}
