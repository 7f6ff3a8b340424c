/*
 * Builds a TLS socket factory from the platform's default key and trust managers.
 */
package com.drarevel.mongezpay.Network;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class VolleyNetwork {
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssF = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // null trust managers use the platform's default certificate validation
            sslContext.init(null, null, new SecureRandom());
            ssF = sslContext.getSocketFactory();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {

        }

        // Stays null if TLS is unavailable or init fails, so callers must check for null before
        // installing it.
        return ssF;
    }
}
