/*
 * Holds a text table as raw row strings, with the regex that splits each row into cells,
 * per-column widths and a separator flag, for other code to read back. The first constructor
 * stores the header as row zero; the second starts with no rows.
 */
package com.printer.bluetooth.android;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格
 *
 */
public class Table {
    private List<String> table = new ArrayList<String>();
    private String tableReg;
    private int[] tableColWidth;
    private boolean mHasSeparator;

    /**
     * @param column 表格标题
     * 		  <p> eg: 序号\t品种\t数量</p>
     * @param regularExpression 正则表达式( \s|\t )
     * @param columnWidth 每列宽度 eg: {4, 8, 8}
     *                       <p>长度等于表格列数</p>
     */
    public Table(String column, String regularExpression, int[] columnWidth) {
        table.add(column);
        tableReg = regularExpression;
        if (columnWidth != null) {
            tableColWidth = columnWidth;
        } else {
            // With no widths given, the header is split by the regex and each column gets width 8;
            // e.g. "序号\t品种\t数量" split on \t gives {8, 8, 8}.
            String[] colArray = column.split(regularExpression);
            tableColWidth = new int[colArray.length];
            for (int i=0; i<tableColWidth.length; i++) {
                tableColWidth[i] = 8;
            }
        }
    }
    /**
     * No header row is added, and widths stay null when columnWidth is null.
     */
    public Table(String regularExpression, int[] columnWidth) {
        tableReg = regularExpression;

        if (columnWidth != null) {
            tableColWidth = columnWidth;
        }
    }
    /**
     * Returns the live list, so callers' changes alter the table's rows.
     */
    public List<String> getTableData() {
        return table;
    }
    public void add(String row) {
        if (table != null) {
            table.add(row);
        }
    }
    public void get(int location) {
        if (table != null) {
            table.get(location);
        }
    }
    public String getRegularExpression() {
        return tableReg;
    }

    public void setHasSeparator(boolean hasSeparator) {
        mHasSeparator = hasSeparator;
    }
    public boolean hasSeparator() {
        return mHasSeparator;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getColumnWidth() {
        return tableColWidth;
    }
}
