package app.storage;

public class GeoPosition
{
	public static double latitude;
	public static double longitude;
	public static double altitude;
}
