// Stand-in for the Tapjoy SDK: the banner sizes a display ad can be asked for, as "WIDTHxHEIGHT"
// strings in pixels.
package com.tapjoy;

public class TapjoyDisplayAdSize {
	public static String TJC_AD_BANNERSIZE_640X100 = "640x100";
}
