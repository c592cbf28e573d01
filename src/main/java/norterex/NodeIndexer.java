/*
 * Maps a node, or a start and end node pair, to an integer position.
 */
package norterex;

public interface NodeIndexer<T> {
  int indexOf(T node);

  int indexOf(T start, T end);
}
