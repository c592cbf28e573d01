package norterex;

/**
 * A busy state listener, as used by RepositoryView.
 */
public class BusyStateListener {
}
