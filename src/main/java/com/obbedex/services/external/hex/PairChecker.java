/*
 * Declares one boolean check that takes an originText and an encryptText.
 */
package com.obbedex.services.external.hex;

public interface PairChecker {

    boolean check(String originText, String encryptText);
}
