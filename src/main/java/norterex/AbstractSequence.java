package norterex;

/**
 * Base class of abstract sequences; extended by LineSequence2.
 */
public abstract class AbstractSequence {
}
