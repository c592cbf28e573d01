package norterex;

/**
 * Styled text writer.
 */
public interface StyledTextWriter {
}
