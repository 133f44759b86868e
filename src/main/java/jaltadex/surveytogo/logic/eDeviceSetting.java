/*
 * Keys under which device settings are stored.
 */
package jaltadex.surveytogo.logic;

public enum eDeviceSetting
{
	LastOnlineSyncUser, ProfileVersion
}
