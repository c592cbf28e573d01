package norterex;

/**
 * Styled text owner.
 */
public interface StyledTextOwner {
}
