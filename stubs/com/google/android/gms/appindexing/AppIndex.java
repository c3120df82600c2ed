// Stand-in for Google App Indexing: no indexing service here; a started view action is kept on the client
// until it ends.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
	/**
	 * A string here; Google's AppIndex.API is an Api object.
	 */
	public static final String API = "AppIndex.API";

	public static final class AppIndexApi {
		public static void start(GoogleApiClient client, Action action) { client.currentAction = action; }

		public static void end(GoogleApiClient client, Action action) { client.currentAction = null; }
	}
}
