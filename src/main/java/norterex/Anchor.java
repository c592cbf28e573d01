package norterex;

/**
 * An anchor, as used by JumpToEntryAction.
 */
public class Anchor<T, U> {
}
