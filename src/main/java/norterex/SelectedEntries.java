package norterex;

/**
 * Selected entries.
 */
public interface SelectedEntries {
}
