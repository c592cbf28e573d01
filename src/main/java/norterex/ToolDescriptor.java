package norterex;

/**
 * Tool descriptor.
 */
public interface ToolDescriptor {
}
