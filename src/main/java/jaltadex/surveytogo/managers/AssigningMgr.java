package jaltadex.surveytogo.managers;

import jaltadex.surveytogo.compatability.STGObjectsHashmap;

/**
 * Keeps the package's Assigning table.
 */
public class AssigningMgr
{
	private static final AssigningMgr sInstance = new AssigningMgr();
	private Object mAssigning;

	public static AssigningMgr GetInstance()
	{
		return sInstance;
	}

	/** a package without the table leaves the one kept */
	public void Update(STGObjectsHashmap inPackageDS)
	{
		if (inPackageDS.containsKey("Assigning"))
		{
			mAssigning = inPackageDS.get("Assigning");
		}
	}
}
