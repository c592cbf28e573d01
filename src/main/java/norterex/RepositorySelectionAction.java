package norterex;

/**
 * Action that handles repository selection.
 */
public class RepositorySelectionAction {
}
