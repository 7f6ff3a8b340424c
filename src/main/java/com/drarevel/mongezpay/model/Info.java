package com.drarevel.mongezpay.model;

/**
 * Company contact details printed at the foot of every receipt.
 */
public class Info {

    // MainHome replaces it with the server's customer service number; empty until then, since
    // receipts reverse and measure it.
    public static String Phone   = "";
    // Nothing sets it from the server.
    public static String Website = "https://pay-service.example";
}
