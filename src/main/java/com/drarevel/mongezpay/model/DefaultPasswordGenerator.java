package com.drarevel.mongezpay.model;

import java.security.SecureRandom;

/**
 * Makes the first password of a new center. The agent is expected to change it after the first
 * login, so it only has to be hard to guess.
 */
public class DefaultPasswordGenerator {
    // Look-alike characters (0/O, 1/l/I) are left out: the password is read out or typed by hand.
    private static final String       CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final int          LENGTH     = 8;
    private static final SecureRandom random     = new SecureRandom();

    public static String generateRandomPassword() {
        StringBuilder password = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            password.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return password.toString();
    }
}
