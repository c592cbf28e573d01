package norterex;

/**
 * Native toolbar container.
 */
public class NativeToolbarContainer {
}
