package norterex;

/**
 * A piece of work that a model refresher runs after refreshing a model tree.
 */
public interface ModelTask extends FileTreeChangeListener {
}
