/*
 * Stores the device profile version as a device setting. GetVersion reads it for the next request,
 * and Update writes the version the server answered with.
 */
package jaltadex.surveytogo.managers;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.STGObjectsHashmap;
import jaltadex.surveytogo.logic.eDeviceSetting;

/**
 * The version of the device profile last received, sent back on each sync.
 */
public class ProfileManager
{
	private static final ProfileManager sInstance = new ProfileManager();

	public static ProfileManager GetInstance()
	{
		return sInstance;
	}

	/** "" before the first sync */
	public String GetVersion()
	{
		String version = Database.GetInstance().GetDeviceSetting(eDeviceSetting.ProfileVersion, "");
		// Guards against a null from the store even though a default is passed, so callers always
		// get a string.
		return version == null ? "" : version;
	}

	public void Update(STGObjectsHashmap inPackageDS, String inServerProfileVersion)
	{
		// A null server version keeps the stored version.
		if (inServerProfileVersion != null)
		{
			Database.GetInstance().InsDeviceSetting(eDeviceSetting.ProfileVersion, "", inServerProfileVersion);
		}
	}
}
