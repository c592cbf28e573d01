package norterex;

/**
 * The source of a ref view's change events: the branch view whose content changed, as its
 * selection hub passes it to the listeners.
 */
public interface RepoChangeEvent {
}
