package norterex;

/**
 * Tree adapter.
 */
public interface TreeAdapter extends RepositoryContext2 {
}
