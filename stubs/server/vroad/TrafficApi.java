/*
 * Replacement for the app's backend server: the calls of the traffic screens.
 */
package vroad;

class TrafficApi {

	static void register(final VroadServer s) {
	}
}
