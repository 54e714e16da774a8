package app.served.list;

/**
 * Plain holder with defaults: unit position 1, total quantity zero, strings empty.
 */
public class OrderSummary {
    public int itemId = 0;
    public String itemName = "";
    public int unitPosition = 1;
    public String unit = "";
    public String itemNote = "";
    public double totalQuantity = 0D;
    public double quantity;
    public boolean checked = false;
    public int orderDetailId;
    public int orderId;
}
