package norterex;

/**
 * GMDOC GraphBuilderBase.
 */
public abstract class GraphBuilderBase {
}
