/*
 * Mutable record for one order line: the item, quantity, unit, table, invoice, notes and the
 * preparing, ready and delivered flags. Most fields start at zero, "" or false. tableId, id, kind,
 * urgent, billing and the unit and note strings keep Java defaults (0, false or null).
 */
package app.served.list;

/**
 * Plain holder. The adapters use rowId as the item id.
 */
public class OrderLine {
    public double amount = 0D;
    public int tableId;
    public String inputLabel = "";
    public String timestamp = "";
    public int invoiceNumber = 0;
    public int rowId = 0;
    public int itemId = 0;
    public String table = "";
    public String orderCancelReason;
    /**
     * Unit positions are 1-based, as getStockInfo expects, hence the start at 1.
     */
    public int unitPosition = 1;
    public String itemName = "";
    public String remark = "";
    public String cancelReason = "";
    public int id;
    public boolean bonus = false;
    public boolean preparing = false;
    public boolean ready = false;
    public boolean delivered = false;
    /**
     * This default keeps a row from turning yellow until daysElapsed reaches 99999.
     */
    public int deadline = 99999;
    public int kind;
    public boolean urgent;
    public String unit;
    public int billing;
    public String orderNote;
}
