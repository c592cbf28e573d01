package norterex;

/**
 * A commit controller.
 */
public interface CommitController {
}
