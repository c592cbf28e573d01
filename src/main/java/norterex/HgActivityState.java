/*
 * Extends ActivityState without adding members, giving HgSettingsProvider its own type to return.
 */
package norterex;

public interface HgActivityState extends ActivityState {
}
