// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.astar;

public class PathCellFactory {

    PathCell createPathCell(int x, int y) {
        return new PathCell(x, y);
    }
}
