/*
 * Base for singletons that each keep one named table from a server package, replacing it whenever
 * a later package holds that name.
 */
package jaltadex.surveytogo.managers;

import jaltadex.surveytogo.compatability.STGObjectsHashmap;

/**
 * Keeps one table of the server package, by its name.
 */
public abstract class PackageTableManager
{
	private final String mTableName;
	private Object mTable;

	protected PackageTableManager(String inTableName)
	{
		mTableName = inTableName;
	}

	/** a package without the table leaves the one kept */
	public void Update(STGObjectsHashmap inPackageDS)
	{
		// This tests containsKey rather than null, so a key present with a null value does replace
		// the table.
		if (inPackageDS.containsKey(mTableName))
		{
			mTable = inPackageDS.get(mTableName);
		}
	}
}
