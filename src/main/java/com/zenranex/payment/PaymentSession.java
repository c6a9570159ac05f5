package com.zenranex.payment;

/**
 * Holds the order id and payment URL of the last online top-up request.
 */
public class PaymentSession {
    private static String orderId = "";
    private static String paymentUrl = "";

    public static void setOrderId(String orderId) {
        PaymentSession.orderId = orderId;
    }

    public static void setPaymentUrl(String paymentUrl) {
        PaymentSession.paymentUrl = paymentUrl;
    }

    public static String getPaymentUrl() {
        return paymentUrl;
    }
}
