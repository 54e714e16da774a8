package app.served.list;

/**
 * The width is multiplied by ScreenMetrics.density to give pixels.
 */
public class ColumnInfo {
    public String title;
    public double width;
    public int gravity;
}
