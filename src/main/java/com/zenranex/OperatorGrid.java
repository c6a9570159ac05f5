package com.zenranex;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.models.OperatorItem;
import com.zenranex.adapters.ImageRecyclerAdapter;

import java.util.ArrayList;

/**
 * Operator tiles of one category, chosen by the "TAG" extra: "postpaid", "prepaid", or a DTH tag
 * (DTH, dthinit, dthref, dthrev, glkkit). A tile opens Postpaid, Prepaid or DTH.
 */
public class OperatorGrid extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator_grid);

        String tag = getIntent().getStringExtra("TAG");
        String prefix;
        int serviceIdRes, titleRes;
        if ("postpaid".equals(tag)) {
            prefix = "po";
            serviceIdRes = R.string.postpaidserviceid;
            titleRes = R.string.lbl_postpaid;
        } else if ("prepaid".equals(tag)) {
            prefix = "pr";
            serviceIdRes = R.string.prepaidserviceid;
            titleRes = R.string.lbl_prepaid;
        } else {
            prefix = "d";
            serviceIdRes = R.string.dthserviceid;
            titleRes = R.string.lbl_dth;
        }
        PlainScreen.showTitle(this, getResources().getString(titleRes));

        // Entry 0 is the spinners' "select operator" prompt. The grid shows the operators only, so
        // tile n is spinner entry n+1, which is the "position" the target screens select.
        ArrayList<OperatorItem> operators = getOperatorList(this, getResources().getString(serviceIdRes), prefix, "OperatorGrid");
        ArrayList<OperatorItem> tiles = new ArrayList<OperatorItem>(operators.subList(1, operators.size()));

        RecyclerView grid = (RecyclerView) findViewById(R.id.operator_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new ImageRecyclerAdapter(this, R.layout.gridview_row, tiles, prefix));
    }

    @Override
    public void onBackPressed() {
        PlainScreen.goHome(this);
    }
}
