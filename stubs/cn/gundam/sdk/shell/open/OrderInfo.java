/* Stand-in for the outside game SDK (sign-in and billing): called members only. */
package cn.gundam.sdk.shell.open;

/** The order that events 7 and 8 carry. */
public class OrderInfo {
    public final String cpOrderId;
    public final String amount;

    public OrderInfo(String cpOrderId, String amount) {
        this.cpOrderId = cpOrderId;
        this.amount = amount;
    }
}
