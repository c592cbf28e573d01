package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the paths of the commit graph edges, one edge after the other, as GraphEdge.collectPaint
 * hands them over.
 */
public interface PathSink {

  /**
   * Starts the path of an edge; the list holds the nodes of the edges joined to it.
   */
  void begin(GraphEdge connector, List style);

  /**
   * Adds the part of the path up to the point.
   */
  void addSegment(@NotNull ConnectorPoint point, @NotNull Projector projector);

  void currentPoint(float[] target);

  void moveTo(float x, float y);
}
