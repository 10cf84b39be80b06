/*
 * Checked exception for data that could not be decoded; SecurityUtil throws it.
 */
package cn.uc.paysdk.common.security;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
