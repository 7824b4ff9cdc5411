// Stand-in for Google Play services' analytics hit builders: a screen view hit is an empty map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class AppViewBuilder {
		/**
		 * The real builder's map holds the hit type.
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
