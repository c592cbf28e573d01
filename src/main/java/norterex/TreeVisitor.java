package norterex;

/**
 * Tree visitor.
 */
public interface TreeVisitor {
}
