package norterex;

/**
 * Provides the commit ref.
 */
public interface CommitRefProvider {
}
