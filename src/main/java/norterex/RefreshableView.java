package norterex;

/**
 * View of refreshable.
 */
public class RefreshableView {
}
