/*
 * Tracking choices: off, addedRemoved or untrackedMissing; TrackingSettings exposes the current
 * one.
 */
package norterex;

public enum TrackingMode{
	off,
	addedRemoved,
	untrackedMissing;
}
