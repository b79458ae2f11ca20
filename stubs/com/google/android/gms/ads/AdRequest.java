// Stand-in for the ad service's ad request: built and handed on, never sent anywhere.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			// Gives an empty request, whereas the library's request carries what was set on its
			// Builder.
			return new AdRequest();
		}
	}
}
