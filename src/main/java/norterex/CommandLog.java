package norterex;

/**
 * The output log of one kind of command; closing it ends the current entry.
 */
public interface CommandLog {
    void close();
}
