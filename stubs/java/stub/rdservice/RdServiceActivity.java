/*
 * Stand-in for a fingerprint RD service app (the device side of "in.gov.uidai.rdservice.fp.INFO" and
 * ".CAPTURE"); no real fingerprint device can be had here. INFO answers the service status and the device info
 * (with its additional_info block); CAPTURE answers a PID block built from the PID_OPTIONS it was given
 * (the finger count, type, format and version it asked for, and its CustOpts), with a fresh session key and
 * capture data each time.
 */
package stub.rdservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RdServiceActivity extends Activity {

    static final String DEVICE_ID = "RDSTUB0001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        if ("in.gov.uidai.rdservice.fp.CAPTURE".equals(getIntent().getAction())) {
            answer.putExtra("PID_DATA", capture(getIntent().getStringExtra("PID_OPTIONS")));
        } else {
            answer.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Stand-in RD service\">"
                    + "<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/>"
                    + "<Interface id=\"DEVICEINFO\" path=\"in.gov.uidai.rdservice.fp.INFO\"/></RDService>");
            answer.putExtra("DEVICE_INFO", deviceInfo());
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    static String deviceInfo() {
        return "<DeviceInfo dpId=\"STUB.RD\" rdsId=\"STUB.RD.001\" rdsVer=\"1.0\" dc=\"" + DEVICE_ID + "\" mi=\"STUB\" mc=\"\">"
                + "<additional_info><Param name=\"srno\" value=\"" + DEVICE_ID + "\"/></additional_info></DeviceInfo>";
    }

    static String capture(String pidOptions) {
        String options = pidOptions == null ? "" : pidOptions;
        byte[] key = new byte[32];
        byte[] data = new byte[64];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(data);
        String fCount = attribute(options, "fCount", "1");
        Matcher custOpts = Pattern.compile("<CustOpts>(.*)</CustOpts>", Pattern.DOTALL).matcher(options);
        return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + fCount + "\" fType=\""
                + attribute(options, "fType", "0") + "\" iCount=\"0\" pCount=\"0\" nmPoints=\"" + (30 * Integer.parseInt(fCount))
                + "\" qScore=\"80\"/>" + deviceInfo() + "<CustOpts>" + (custOpts.find() ? custOpts.group(1) : "") + "</CustOpts>"
                + "<Skey ci=\"20250101\">" + Base64.encodeToString(key, Base64.NO_WRAP) + "</Skey>"
                + "<Hmac>" + Base64.encodeToString(data, 0, 32, Base64.NO_WRAP) + "</Hmac>"
                + "<Data type=\"" + ("1".equals(attribute(options, "format", "0")) ? "P" : "X") + "\">"
                + Base64.encodeToString(data, Base64.NO_WRAP) + "</Data></PidData>";
    }

    static String attribute(String xml, String name, String fallback) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : fallback;
    }
}
