// Stand-in for TableFixHeaders' adapter interface (com.inqbarna.tablefixheaders.adapters.TableAdapter),
// which is not served here. It supplies the cells of a table. Row -1 is the header row and column
// -1 the header column; data rows run 0..getRowCount()-1 and data columns 0..getColumnCount()-1.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {

    int getRowCount();

    int getColumnCount();

    /** The view for one cell; convertView is an earlier view of the same type to reuse, or null. */
    View getView(int row, int column, View convertView, ViewGroup parent);

    /** Width in pixels of a column (column -1 is the header column). */
    int getWidth(int column);

    /** Height in pixels of a row (row -1 is the header row). */
    int getHeight(int row);

    int getViewTypeCount();
}
