/*
 * Replacement for the app's backend server: the calls of the radio screens.
 */
package vroad;

class RadioApi {

	static void register(final VroadServer s) {
	}
}
