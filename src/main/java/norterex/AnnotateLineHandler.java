package norterex;

/**
 * An annotate line handler, as passed to BlameLineCollector.
 */
public interface AnnotateLineHandler {
    /**
     * One line of the annotated file: the revision and path it comes from, and its text.
     */
    void onLine(int srcRev, UnixPath srcFile, String line);
}
