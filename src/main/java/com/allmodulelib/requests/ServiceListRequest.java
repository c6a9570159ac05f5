/*
 * Sends a GSL request and parses the reply into rows keyed by the caller's column names. The local
 * service table is replaced only when saveToTable is set, the reply is present and the session
 * status is "0". Each row is then turned into an OperatorItem, and the list goes to the callback
 * in every case.
 */
package com.allmodulelib.requests;

import android.app.Activity;

import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.ServiceCall;
import com.allmodulelib.interfaces.ServiceListCallback;
import com.allmodulelib.models.OperatorItem;
import com.allmodulelib.models.UserSession;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the operators (GSL); with saveToTable they replace the local service table.
 */
public class ServiceListRequest {

    private final Activity activity;
    private final ServiceListCallback callback;
    private final String[] columns;
    private final boolean saveToTable;

    /** Column names in this order: service id, service name, SMS code, type, mode, operator id. */
    public ServiceListRequest(Activity activity, ServiceListCallback callback, String serviceId, String serviceName,
                              String smsCode, String serviceType, String serviceMode, String operatorId, boolean saveToTable) {
        this.activity = activity;
        this.callback = callback;
        // Positions matter here. The loop below reads indexes 0, 1, 2 and 5 by position, so
        // reordering the constructor arguments changes which column fills which field.
        this.columns = new String[]{serviceId, serviceName, smsCode, serviceType, serviceMode, operatorId};
        this.saveToTable = saveToTable;
    }

    public void execute(String soapMethod) {
        new ServiceCall(activity, true) {
            @Override
            protected void onReply(JSONObject reply) {
                ArrayList<HashMap<String, String>> rows = rows(reply, columns);
                if (saveToTable && reply != null && "0".equals(UserSession.getStatusCode())) {
                    DBHelper db = new DBHelper(activity);
                    db.replaceRows(DBHelper.SERVICE_TABLE, rows);
                    db.close();
                }
                ArrayList<OperatorItem> operators = new ArrayList<>();
                // Builds one OperatorItem per parsed row. If a row has no entry for a column,
                // HashMap.get returns null and that field becomes null instead of its empty
                // default.
                for (HashMap<String, String> row : rows) {
                    OperatorItem operator = new OperatorItem();
                    operator.setServiceId(row.get(columns[0]));
                    operator.setServiceName(row.get(columns[1]));
                    operator.setOperatorName(row.get(columns[1]));
                    operator.setOperatorCode(row.get(columns[2]));
                    operator.setOperatorId(row.get(columns[5]));
                    operators.add(operator);
                }
                callback.onResult(operators);
            }
        }.send(soapMethod, ServiceCall.request("GSL", ""));
    }
}
