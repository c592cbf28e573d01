package norterex;

/**
 * A dialog area.
 */
public interface DialogArea {
}
