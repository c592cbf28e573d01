package norterex;

/**
 * A blame row, as used by BlameModel.
 */
public class BlameRow {
}
