// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapTouchedEvent;

/** Called on a tap (not a drag) on the map. */
public interface OnMapTouchListener {

    void onTouch(MapWidget mapWidget, MapTouchedEvent event);
}
