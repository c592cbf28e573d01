/*
 * Two-valued enum that tells local locations from server locations.
 */
package norterex;

public enum LocationType {
	LOCAL,
	SERVER
}
