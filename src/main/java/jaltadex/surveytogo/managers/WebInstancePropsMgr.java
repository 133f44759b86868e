/*
 * A singleton that keeps the WebInstanceProps table with the shared package-table logic. A package
 * without that table leaves the last one in place.
 */
package jaltadex.surveytogo.managers;

/**
 * Keeps the package's WebInstanceProps table.
 */
public class WebInstancePropsMgr extends PackageTableManager
{
	private static final WebInstancePropsMgr sInstance = new WebInstancePropsMgr();

	private WebInstancePropsMgr()
	{
		super("WebInstanceProps");
	}

	public static WebInstancePropsMgr GetInstance()
	{
		return sInstance;
	}
}
