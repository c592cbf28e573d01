package norterex;

/**
 * A chooser column.
 */
public interface ChooserColumn {
}
