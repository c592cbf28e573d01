package norterex;

/**
 * A fetch progress.
 */
public interface FetchProgress {
}
