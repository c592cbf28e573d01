package norterex;

/**
 * An annotate action, as used by ActionRegistrar.
 */
public class AnnotateAction {
}
