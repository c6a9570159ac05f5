package com.zenranex;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenranex.adapters.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the member types for Enquiry; a pick writes the type's name and code into Enquiry.
 */
public class MemberTypeDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.mtype);
        View view = inflater.inflate(R.layout.member_type_dialog, container, false);

        // Names and codes are paired by index.
        final ArrayList<String> types = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.membertype)));
        final String[] typeCodes = getResources().getStringArray(R.array.membertypeid);

        ListView typeList = (ListView) view.findViewById(R.id.member_type_list);
        typeList.setAdapter(new StringListAdapter(getActivity(), R.layout.string_list_row, types));
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // StringListAdapter.getItem gives null, so the values are read by position.
                Enquiry.enquiryTypeView.setText(types.get(position));
                Enquiry.typeCode = typeCodes[position];
                dismiss();
            }
        });
        return view;
    }
}
