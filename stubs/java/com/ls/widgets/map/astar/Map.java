// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.astar;

import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;

/** A width x height grid of cells, every one walkable, searched in steps to the four neighbours. */
public class Map<T extends PathCell> {

    private final PathCell[][] cells;

    public Map(int width, int height, PathCellFactory factory) {
        cells = new PathCell[width][height];
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                cells[x][y] = factory.createPathCell(x, y);
    }

    /**
     * A shortest path from the start cell to the goal cell (breadth-first search): the start is
     * left out, the goal is the last cell. Null when a cell lies outside the grid.
     */
    @SuppressWarnings("unchecked")
    public List<T> findPath(int startX, int startY, int goalX, int goalY) {
        if (!inside(startX, startY) || !inside(goalX, goalY))
            return null;
        PathCell[][] from = new PathCell[cells.length][cells[0].length];
        PathCell start = cells[startX][startY];
        from[startX][startY] = start;
        ArrayDeque<PathCell> queue = new ArrayDeque<PathCell>();
        queue.add(start);
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty() && from[goalX][goalY] == null) {
            PathCell cell = queue.poll();
            for (int[] step : steps) {
                int x = cell.getxPosition() + step[0];
                int y = cell.getyPosition() + step[1];
                if (inside(x, y) && from[x][y] == null) {
                    from[x][y] = cell;
                    queue.add(cells[x][y]);
                }
            }
        }
        LinkedList<T> path = new LinkedList<T>();
        for (PathCell cell = cells[goalX][goalY]; cell != start; cell = from[cell.getxPosition()][cell.getyPosition()])
            path.addFirst((T) cell);
        return path;
    }

    private boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < cells.length && y < cells[x].length;
    }
}
