/*
 * Status holder defaulting to undelivered, empty label and zero remaining.
 */
package app.served.list;

public class ItemStatus {
    public boolean delivered = false;
    public int id;
    public String label = "";
    public int remaining = 0;
}
