/*
 * Replacement for the app's backend server: the calls of the talk screens.
 */
package vroad;

class TalkApi {

	static void register(final VroadServer s) {
	}
}
