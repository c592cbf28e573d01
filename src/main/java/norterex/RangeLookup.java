/*
 * Combines WindowStateProvider and SettingsLookup into one type without adding members.
 */
package norterex;

public interface RangeLookup extends WindowStateProvider, SettingsLookup
{
}
