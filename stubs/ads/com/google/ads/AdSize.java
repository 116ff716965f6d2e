// Stand-in for the ad service's banner size (ad services are not rebuilt here): only what Settings uses.
package com.google.ads;

public class AdSize {
	/**
	 * Carries no width or height here, unlike the service's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
