package jaltadex.surveytogo.managers;

import jaltadex.surveytogo.compatability.STGObjectsHashmap;

/**
 * Keeps the package's LocationProps table.
 */
public class LocationPropsManager
{
	private static final LocationPropsManager sInstance = new LocationPropsManager();
	private Object mLocationProps;

	public static LocationPropsManager GetInstance()
	{
		return sInstance;
	}

	/** a package without the table leaves the one kept */
	public void Update(STGObjectsHashmap inPackageDS)
	{
		if (inPackageDS.containsKey("LocationProps"))
		{
			mLocationProps = inPackageDS.get("LocationProps");
		}
	}
}
