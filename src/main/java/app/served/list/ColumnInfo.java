package app.served.list;

/**
 * The width is multiplied by GeoPosition.latitude to give pixels.
 */
public class ColumnInfo {
    public String title;
    public double width;
    public int gravity;
}
