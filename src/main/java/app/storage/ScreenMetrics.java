/*
 * Static holder for the screen density, width and height, kept as doubles for use anywhere in the
 * app.
 */
package app.storage;

public class ScreenMetrics
{
	public static double density;
	public static double width;
	public static double height;
}
