package norterex;

/**
 * Listener that is told about repository tree selection.
 */
public class RepositoryTreeSelectionListener {
}
