package norterex;

/**
 * A commit model.
 */
public interface CommitModel {
}
