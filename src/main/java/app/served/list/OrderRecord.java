package app.served.list;

/**
 * Plain holder for one order row; total starts at 0.
 */
public class OrderRecord 
{
    public int id;
    public String date;
    public String customer;
    public String table;
    public double total = 0;
    public String note;
    public boolean flagged;
    public String  name;
    public boolean delivered;
    public boolean paid;
}
