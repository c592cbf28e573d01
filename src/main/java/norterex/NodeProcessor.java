package norterex;

/**
 * Node processor.
 */
public interface NodeProcessor {
}
