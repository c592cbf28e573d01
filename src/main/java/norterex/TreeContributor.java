package norterex;

/**
 * Tree contributor.
 */
public interface TreeContributor {
}
