// Stand-in for the TableFixHeaders view (com.inqbarna.tablefixheaders), which is not served here.
// The library scrolls a table whose header row and column stay fixed; this one lays the whole table
// out once as a vertical LinearLayout of rows (header row -1 first), each row a horizontal
// LinearLayout of the adapter's cell views (header column -1 first), sized by getWidth/getHeight.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

public class TableFixHeaders extends LinearLayout {

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the adapter's table, replacing what was shown. */
    public void setAdapter(TableAdapter adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int row = -1; row < adapter.getRowCount(); row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            int height = adapter.getHeight(row);
            for (int column = -1; column < adapter.getColumnCount(); column++) {
                View cell = adapter.getView(row, column, null, rowLayout);
                rowLayout.addView(cell, new LayoutParams(adapter.getWidth(column), height));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        }
    }
}
