package norterex;

/**
 * Maps commits to layout positions. The two-argument form orders connector edges.
 */
public interface NodeIndexer {
  int indexOf(Object node);

  int indexOf(Object start, Object end);
}
