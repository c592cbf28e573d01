package norterex;

/**
 * Tree info.
 */
public interface TreeInfo {
}
