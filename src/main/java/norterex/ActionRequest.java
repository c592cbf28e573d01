package norterex;

/**
 * An action request, as used by AbstractRepoTask, ActionRegistrar, BadMarkAction and others.
 */
public class ActionRequest {
}
