/*
 * Replacement for the app's backend server: the calls of the news screens.
 */
package vroad;

class NewsApi {

	static void register(final VroadServer s) {
	}
}
