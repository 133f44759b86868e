/*
 * A singleton that keeps the LocationProps table with the shared package-table logic. A package
 * without that table leaves the last one in place.
 */
package jaltadex.surveytogo.managers;

/**
 * Keeps the package's LocationProps table.
 */
public class LocationPropsManager extends PackageTableManager
{
	private static final LocationPropsManager sInstance = new LocationPropsManager();

	private LocationPropsManager()
	{
		super("LocationProps");
	}

	public static LocationPropsManager GetInstance()
	{
		return sInstance;
	}
}
