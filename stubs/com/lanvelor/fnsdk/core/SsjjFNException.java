/* Stand-in for the host framework that loads the platform adapter: called members only. */
package com.lanvelor.fnsdk.core;

public class SsjjFNException extends Exception {
    public SsjjFNException(String message) {
        super(message);
    }
}
