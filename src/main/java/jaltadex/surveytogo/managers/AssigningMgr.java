/*
 * A singleton that keeps the Assigning table through the shared package-table logic, taking it
 * from each package that holds one.
 */
package jaltadex.surveytogo.managers;

/**
 * Keeps the package's Assigning table.
 */
public class AssigningMgr extends PackageTableManager
{
	private static final AssigningMgr sInstance = new AssigningMgr();

	private AssigningMgr()
	{
		super("Assigning");
	}

	public static AssigningMgr GetInstance()
	{
		return sInstance;
	}
}
