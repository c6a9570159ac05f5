package com.allmodulelib.models;

/**
 * Where the service is and where the operator images are kept.
 */
public class ImagePaths {

    public static String getBaseUrl() {
        return "https://www.topup-portal.example/mRechargeWSA/";
    }

    public static String getImageFolder() {
        return "operatorimages";
    }
}
