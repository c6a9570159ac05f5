package com.allmodulelib;

/**
 * Builds the FancyNumberBook MRREQ for a fancy number's id.
 */
public class QueryEncoder {

    public static String encode(String numberId) {
        return ServiceCall.request("FNB", "<ANO>" + numberId + "</ANO>");
    }
}
