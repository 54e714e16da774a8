package app.served.list;

/**
 * Plain holder with defaults: priority 1, amount zero, strings empty.
 */
public class OrderSummary {
    public int status = 0;
    public String note = "";
    public int priority = 1;
    public String label = "";
    public String code = "";
    public double amount = 0D;
    public double weight;
    public boolean flagged = false;
    public int number;
    public int total;
}
