package norterex;

/**
 * Creates process threads.
 */
public class ProcessThreadFactory {
}
