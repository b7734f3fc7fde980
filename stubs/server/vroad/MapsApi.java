/*
 * Replacement for the app's backend server: the calls of the maps screens.
 */
package vroad;

class MapsApi {

	static void register(final VroadServer s) {
	}
}
