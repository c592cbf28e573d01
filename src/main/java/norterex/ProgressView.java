package norterex;

/**
 * View of progress.
 */
public interface ProgressView {
}
