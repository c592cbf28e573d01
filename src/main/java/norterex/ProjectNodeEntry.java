package norterex;

/**
 * Project node entry.
 */
public class ProjectNodeEntry {
}
