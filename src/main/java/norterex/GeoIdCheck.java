package norterex;

import com.sun.jna.Native;

/**
 * Uses the GetUserGeoID function to determine the user GEO-ID.
 */
class GeoIdCheck {

	/**
	 * Is the user GEO-ID set to china?
	 */
	public static boolean isChinaGeoId() {
		Kernel32GeoLibrary kernel32 = Native.loadLibrary("kernel32", Kernel32GeoLibrary.class);
		// 16 requests the nation-level GEO class.
		int GEOCLASS_NATION = 16;
		int geoId = kernel32.GetUserGeoID(GEOCLASS_NATION);
		int GEOID_CHINA = 45;
		return GEOID_CHINA == geoId;
	}
}
