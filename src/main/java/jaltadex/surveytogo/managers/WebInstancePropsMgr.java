package jaltadex.surveytogo.managers;

import jaltadex.surveytogo.compatability.STGObjectsHashmap;

/**
 * Keeps the package's WebInstanceProps table.
 */
public class WebInstancePropsMgr
{
	private static final WebInstancePropsMgr sInstance = new WebInstancePropsMgr();
	private Object mWebInstanceProps;

	public static WebInstancePropsMgr GetInstance()
	{
		return sInstance;
	}

	/** a package without the table leaves the one kept */
	public void Update(STGObjectsHashmap inPackageDS)
	{
		if (inPackageDS.containsKey("WebInstanceProps"))
		{
			mWebInstanceProps = inPackageDS.get("WebInstanceProps");
		}
	}
}
