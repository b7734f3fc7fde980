/* Stand-in for ShareSDK's PlatformDb (not the real SDK): the signed-in account of a platform. */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	/** Platform name + "_" + the account of the setting vlook.sharesdk.user. */
	public String getUserId() {
		return platformName + "_" + Platform.account();
	}

	public String getPlatformNname() {
		return platformName;
	}
}
