package norterex;

import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping for the kernel32 user GEO-ID call.
 */
interface Kernel32GeoLibrary extends StdCallLibrary {
	/**
	 * Retrieves the current user's GEO.
	 */
	public int GetUserGeoID(int geoClass);
}
