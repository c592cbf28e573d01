package norterex;

/**
 * GMDOC MissingRepositoryAction.
 */
public abstract class MissingRepositoryAction {
}
