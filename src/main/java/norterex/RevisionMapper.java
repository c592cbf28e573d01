package norterex;

/**
 * Revision mapper.
 */
public class RevisionMapper {
}
