package norterex;

/**
 * Output sink.
 */
public class OutputSink8 {
}
