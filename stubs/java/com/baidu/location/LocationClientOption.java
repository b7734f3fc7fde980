/* Stand-in for the Baidu Location SDK's LocationClientOption (not the real SDK): only the scan span matters here. */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	/** Milliseconds between fixes after start(); 0 = one fix per request. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}
}
