// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which is not
// served here. AndroidNetworking is the library's entry point; the app calls initialize(context) and post(url).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    /**
     * The stand-in keeps no client state (each request opens its own connection), so there is nothing
     * to set up here.
     */
    public static void initialize(Context context) {
    }

    /**
     * Starts a POST request to the given URL. The builder collects the body and options; build()
     * makes the request and getAsString() sends it.
     */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
