package app.served.list;

/**
 * Plain holder. The adapters use rowId as the item id.
 */
public class OrderRecord2 {
    public double amount = 0D;
    public int sequence;
    public String inputLabel = "";
    public String timestamp = "";
    public int sent = 0;
    public int rowId = 0;
    public int deleted = 0;
    public String customerCode = "";
    public String memo;
    public int copies = 1;
    public String customerName = "";
    public String remark = "";
    public String cancelReason = "";
    public int id;
    public boolean starred = false;
    public boolean ready = false;
    public boolean packed = false;
    public boolean shipped = false;
    /**
     * This default keeps a row from turning yellow until daysElapsed reaches 99999.
     */
    public int deadline = 99999;
    public int kind;
    public boolean urgent;
    public String pickupCode;
    public int position;
    public String orderDate;
}
