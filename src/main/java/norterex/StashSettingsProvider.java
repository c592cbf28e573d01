package norterex;

/**
 * Source of the stash options used when saving stashes.
 */
public interface StashSettingsProvider {
   StashOptions2 getSettings();
}
