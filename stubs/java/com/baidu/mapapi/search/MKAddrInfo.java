/* Stand-in for the Baidu Map SDK's MKAddrInfo (not the real SDK): only a listener parameter type here. */
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
