/*
 * Builds MRREQ request strings. The fancy-number ones go through ServiceCall.request, which adds
 * the member's credentials, and the membership enquiry is built by hand without them.
 */
package com.allmodulelib;

import android.text.TextUtils;

/**
 * The MRREQ texts of the screens that post their own requests.
 */
public class RequestBuilder {

    public static String fancyReportRequest(String operatorCode, String fromDate, String toDate, int statusIndex) {
        // statusIndex is written as a plain integer. The operator code and dates go in unescaped,
        // so they must hold no XML special characters.
        return ServiceCall.request("FNR", "<SERCODE>" + operatorCode + "</SERCODE>"
                + "<FDATE>" + fromDate + "</FDATE>"
                + "<TDATE>" + toDate + "</TDATE>"
                + "<STATUS>" + statusIndex + "</STATUS>");
    }

    /**
     * Sent before sign-in, so it carries no member credentials.
     */
    public static String membershipEnquiryRequest(String firstName, String firm, String lastName, String mobile,
                                                  String email, String refMobile, String city, String typeCode,
                                                  String remarks, int scheme) {
        // User text goes through TextUtils.htmlEncode, so A&B becomes A&amp;B inside the MRREQ;
        // typeCode and scheme are not encoded. When soapEnvelope wraps it, the whole MRREQ is
        // escaped once more.
        return "<MRREQ><REQTYPE>ME</REQTYPE>"
                + "<FNAME>" + TextUtils.htmlEncode(firstName) + "</FNAME>"
                + "<FIRM>" + TextUtils.htmlEncode(firm) + "</FIRM>"
                + "<LNAME>" + TextUtils.htmlEncode(lastName) + "</LNAME>"
                + "<MOBILE>" + TextUtils.htmlEncode(mobile) + "</MOBILE>"
                + "<EMAIL>" + TextUtils.htmlEncode(email) + "</EMAIL>"
                + "<REFMOBILE>" + TextUtils.htmlEncode(refMobile) + "</REFMOBILE>"
                + "<CITY>" + TextUtils.htmlEncode(city) + "</CITY>"
                + "<MTYPE>" + typeCode + "</MTYPE>"
                + "<REMARKS>" + TextUtils.htmlEncode(remarks) + "</REMARKS>"
                + "<SCHEME>" + scheme + "</SCHEME>"
                + "</MRREQ>";
    }

    /**
     * mobile is the searched number text (may be empty).
     */
    public static String fancyNumberListRequest(String mobile, String operatorCode) {
        // An empty mobile gives an empty MOBILE element.
        return ServiceCall.request("FNL", "<SERCODE>" + operatorCode + "</SERCODE>"
                + "<MOBILE>" + TextUtils.htmlEncode(mobile) + "</MOBILE>");
    }
}
