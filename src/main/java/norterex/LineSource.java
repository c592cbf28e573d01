package norterex;

/**
 * A reader of lines.
 */
public interface LineSource {
}
