/*
 * Declares connection access: base URL, proxy defaults, notification registration and one-time
 * requests, stored credentials with organization, and connection status.
 */
package jaltadex.surveytogo.userlogic.interfaces;

public interface IConnectionMgr {
	 String getBaseURL();
	    void SetProxyDefaults(Object proxyPreferences);
	    // notifications
	    void RegisterForNotifications();
	    void UnregisterForNotifications();
	    void RequestOneTimeNotification();
	    String getUserName();
	    String getPassword();
	    String getOrganization();
	    boolean getIsConnected();
}
