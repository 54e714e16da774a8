package app.served.list;

/**
 * Plain holder for one order row; quantity starts at 0.
 */
public class OrderRecord 
{
    public int id;
    public String date;
    public String unit;
    public String itemName;
    public double quantity = 0;
    public String note;
    public boolean bonus;
    public String  table;
    public boolean delivered;
    public boolean ready;
}
