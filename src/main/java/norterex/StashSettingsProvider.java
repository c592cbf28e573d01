/*
 * Single-method interface that hands out an AutoStashSettings instance.
 */
package norterex;

public interface StashSettingsProvider {
   AutoStashSettings getSettings();
}
