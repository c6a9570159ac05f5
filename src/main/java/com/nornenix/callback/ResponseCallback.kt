package com.nornenix.callback

import org.json.JSONObject

/**
 * Receives the MRRESP object of a backend reply (STCODE, STMSG and the other fields) from
 * MainActivity.callWebService / sendRequest / callService.
 */
interface ResponseCallback {

    /**
     * Called on the main thread with the reply. The default does nothing; callers override it and
     * may call super first.
     */
    fun onResponse(jsonObject: JSONObject) {
    }
}
