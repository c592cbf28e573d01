package norterex;

/**
 * A change notice.
 */
public interface ChangeNotice {
}
