package norterex;

/**
 * What a branch view's change listeners are told: the view whose content changed.
 */
public interface ChangeNotice {
}
