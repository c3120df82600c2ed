// Stand-in for Google Play services' API client: no services here, it only keeps whether it is connected
// and the app-indexing action under way.
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {
	public boolean connected;
	public Object currentAction;

	/**
	 * Connects at once here, unlike Play services, where connect() is asynchronous.
	 */
	public void connect() { connected = true; }

	public void disconnect() { connected = false; }

	public static final class Builder {
		public Builder(Context context) { }

		public Builder addApi(Object api) { return this; }

		public GoogleApiClient build() { return new GoogleApiClient(); }
	}
}
