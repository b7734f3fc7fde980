/*
 * Replacement for the app's backend server: the calls of the official screens.
 */
package vroad;

class OfficialApi {

	static void register(final VroadServer s) {
	}
}
