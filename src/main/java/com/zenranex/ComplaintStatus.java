/*
 * Fetches the member's complaints as soon as the screen opens and lists them through
 * ReportArrayAdapter. onCreate binds complaintList before it calls loadComplaints, because the
 * reply handler sets that list's adapter. Each reply row becomes one Complaint built from the six
 * COLUMNS fields.
 */
package com.zenranex;

import android.os.Bundle;
import android.widget.ListView;

import com.allmodulelib.ServiceCall;
import com.allmodulelib.model.Complaint;
import com.allmodulelib.models.UserSession;
import com.zenranex.adapters.ReportArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The member's complaints and their status, loaded with GetComplaintList.
 */
public class ComplaintStatus extends BaseActivity {

    /**
     * These are the field names ServiceCall.rows reads from each reply row. The setters below read
     * the same names, so renaming a field means changing it in both places.
     */
    static final String[] COLUMNS = {"CID", "CTYPE", "CDATE", "DESC", "REPLY", "STATUS"};
    ListView complaintList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_status);
        PlainScreen.showTitle(this, getResources().getString(R.string.txt_complaint_status));
        complaintList = (ListView) findViewById(R.id.complaint_list);
        loadComplaints();
    }

    private void loadComplaints() {
        // With no connection no request is sent, and the list keeps no adapter.
        if (!isInternetAvailable(this)) {
            showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        new ServiceCall(this, true) {
            @Override
            protected void onReply(JSONObject reply) {
                // The outcome is read from UserSession, not from reply. Any code other than "0"
                // shows the stored message and leaves the list as it was.
                if (!"0".equals(UserSession.getStatusCode())) {
                    showMessage(ComplaintStatus.this, UserSession.getStatusMessage(), R.drawable.error);
                    return;
                }
                ArrayList<Complaint> complaints = new ArrayList<Complaint>();
                // An empty row set still reaches setAdapter below, which then shows no rows.
                for (HashMap<String, String> row : ServiceCall.rows(reply, COLUMNS)) {
                    Complaint complaint = new Complaint();
                    complaint.setComplaintId(row.get("CID"));
                    complaint.setComplaintType(row.get("CTYPE"));
                    complaint.setComplaintDate(row.get("CDATE"));
                    complaint.setDescription(row.get("DESC"));
                    complaint.setReply(row.get("REPLY"));
                    complaint.setStatus(row.get("STATUS"));
                    complaints.add(complaint);
                }
                complaintList.setAdapter(new ReportArrayAdapter(ComplaintStatus.this, R.layout.complaint_row, complaints));
            }
        }.send("GetComplaintList", ServiceCall.request("GCL", ""));
    }

    @Override
    public void onBackPressed() {
        // Back leads to HomePage with the screens above it cleared, not to the screen that opened
        // this one.
        PlainScreen.goHome(this);
    }
}
