// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.StringRequestListener:
// receives the reply of ANRequest.getAsString() on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {

    /** The server answered with a 2xx status; response is the body as text. */
    void onResponse(String response);

    /** The server answered with another status, or the request could not be sent. */
    void onError(ANError anError);
}
