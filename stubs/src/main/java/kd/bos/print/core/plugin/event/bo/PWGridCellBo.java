// Stand-in for the print engine's grid cell: its value.
package kd.bos.print.core.plugin.event.bo;

public class PWGridCellBo {
    private String cellValue;

    public String getCellValue() {
        return cellValue;
    }

    public void setCellValue(String cellValue) {
        this.cellValue = cellValue;
    }
}
