package norterex;

/**
 * GMDOC HasChanges.
 */
public interface HasChanges {
}
