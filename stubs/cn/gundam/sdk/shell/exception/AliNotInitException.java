/* Stand-in for the outside game SDK (sign-in and billing): called members only. */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk is not initialised");
    }
}
