package norterex;

/**
 * The content panel.
 */
public class ContentPanel extends RepositoryTracker {
}
