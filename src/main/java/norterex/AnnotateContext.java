package norterex;

/**
 * An annotate context, as passed to RepoTaskFactory.
 */
public interface AnnotateContext extends ServiceLocator {
}
