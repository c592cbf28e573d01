package norterex;

/**
 * An accelerator, as used by AbstractWindow, AcceleratorBinding, AcceleratorEditor and others.
 */
public class Accelerator {
}
