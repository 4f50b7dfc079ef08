// Stand-in for the print engine's grid event: the grid's columns (width and cells) and its free space on
// the right; columns are deleted and inserted by index.
package kd.bos.print.core.plugin.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.plugin.event.bo.PWGridCellBo;

public class BeforeOutputGridEvent extends BeforeOutputWidgetEvent {
    private final int rightSpace;
    private final int rows;
    private final List<Integer> widths = new ArrayList<>();
    private final List<List<PWGridCellBo>> columns = new ArrayList<>();

    public BeforeOutputGridEvent(String widgetKey, int rightSpace, int rows, List<Integer> widths) {
        super(widgetKey);
        this.rightSpace = rightSpace;
        this.rows = rows;
        for (int i = 0; i < widths.size(); i++) {
            insertColumn(i, widths.get(i));
        }
    }

    public int getRightSpace() {
        return rightSpace;
    }

    public void delColumn(int index) {
        widths.remove(index);
        columns.remove(index);
    }

    public List<PWGridCellBo> insertColumn(int index, int width) {
        List<PWGridCellBo> cells = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            cells.add(new PWGridCellBo());
        }
        widths.add(index, width);
        columns.add(index, cells);
        return cells;
    }

    public List<Integer> getWidths() {
        return widths;
    }

    public List<List<PWGridCellBo>> getColumns() {
        return columns;
    }
}
