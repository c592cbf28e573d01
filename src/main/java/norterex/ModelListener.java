package norterex;

/**
 * Listens to changes of a model.
 */
public interface ModelListener {
}
