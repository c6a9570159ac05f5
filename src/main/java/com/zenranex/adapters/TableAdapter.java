/*
 * Leaves subclasses to describe each cell's text, layout and view type, plus row heights and
 * column widths, and maps these onto BaseTableAdapter's calls. getView inflates a cell's layout
 * only when no recycled view is offered, then sets the text every time. getWidth and getHeight
 * pass straight through to getColumnWidth and getRowHeight, so header sizes come from index -1.
 */
package com.zenranex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.zenranex.R;

/**
 * A TableFixHeaders adapter described cell by cell: each cell inflates its getCellLayout, whose
 * TextView R.id.text1 shows getCellText. Row or column -1 is a header.
 */
public abstract class TableAdapter extends BaseTableAdapter {

    private final LayoutInflater inflater;

    public TableAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public abstract int getCellViewType(int row, int column);

    public abstract int getRowHeight(int row);

    public abstract int getColumnWidth(int column);

    public abstract String getCellText(int row, int column);

    public abstract int getCellLayout(int row, int column);

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        // A recycled convertView is not inflated again. The cell keeps whatever layout that view
        // was first given, and only its text is set for this cell.
        if (convertView == null) {
            convertView = inflater.inflate(getCellLayout(row, column), parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getCellText(row, column));
        return convertView;
    }

    @Override
    public int getWidth(int column) {
        return getColumnWidth(column);
    }

    @Override
    public int getHeight(int row) {
        return getRowHeight(row);
    }
}
