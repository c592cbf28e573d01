package norterex;

/**
 * A changes since column.
 */
public interface ChangesSinceColumn {
}
