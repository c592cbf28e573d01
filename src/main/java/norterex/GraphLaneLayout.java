/*
 * Assigns colored lanes to branches in a commit graph and paints connectors with them. setGraph
 * calls assignLanes, which builds a branch-to-lane layout, labels rows from their refs, pushes
 * each row's lane to its first parent, and stores lanes on first-parent connectors. paintRow later
 * reads those connector lanes. initColors must have run before painting or color lookups, since
 * the colors field is created there. Four shared static lanes have column -1 and orders 0 to 3;
 * numbered lanes start at order 8.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphLaneLayout extends DelegatingColorScheme {
   /**
    * These singletons are compared by identity in mergeLane and colorOf. Their orders 0 to 3 rank
    * them ahead of every numbered lane when findSharedLane and paintRow compare orders.
    */
   private static final GraphLane headLane = new GraphLane("head", false, -1, 0);
   private static final GraphLane headTrackedLane = new GraphLane("head-tracked", false, -1, 1);
   private static final GraphLane multipleLane = new GraphLane("multiple", false, -1, 2);
   private static final GraphLane canonicalLane = new GraphLane("canonical", false, -1, 3);
   /**
    * colors stays null until initColors runs, and layout stays null until assignLanes runs;
    * getColorFor checks for both.
    */
   private GraphColors2 colors;
   private LaneLayout layout;

   public GraphLaneLayout(@NotNull ColorProvider3 provider) {
      super(provider);
      if (provider == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
   }

   public void assignLanes(GraphCommitList arg) {
      List rows = arg.getNodes();
      // The first pass gives each unrelated branch its own numbered lane. Above five such lanes,
      // the layout is rebuilt so every non-head, non-tracked branch shares canonicalLane. For
      // example, seven independent branches give laneCount 7, which triggers a rebuild whose
      // laneCount is 0, because no numbered lane is created in canonical mode.
      this.layout = buildLayout(arg, false);
      if (this.layout.laneCount > 5) {
         this.layout = buildLayout(arg, true);
      }

      Map rowLanes = new HashMap();
      // Starts each recorded row at the lane merged from its labels, or null when none of its
      // labels has a lane.
      mapRowLanes(this.layout, rowLanes);
      Set connectors = new HashSet();
      Iterator rowIt = rows.iterator();

      while(rowIt.hasNext()) {
         LogCommitRow row = (LogCommitRow)rowIt.next();
         // Connectors are gathered into a set so each one is cleared and assigned only once, even
         // when several rows list it.
         connectors.addAll(row.getIndex().getIncomingConnectors());
      }

      Iterator it = connectors.iterator();

      while(it.hasNext()) {
         GraphEdge connector = (GraphEdge)it.next();
         // Clearing first drops lanes left by a previous layout, so connectors that do not lead to
         // a first parent end up with no lane.
         connector.getLaneSlot().set((Object)null);
      }

      // Rows are walked in list order and each row's lane flows to its first parent. A lane
      // travels down a whole chain only if children come before their parents in getNodes: child A
      // with lane L gives L to B, and B passes it on when B is reached later.
      it = rows.iterator();

      while(it.hasNext()) {
         LogCommitRow row = (LogCommitRow)it.next();
         GraphLane lane = (GraphLane)rowLanes.get(row);
         if (lane != null && !row.getParents().isEmpty()) {
            LogCommitRow parent = (LogCommitRow)row.getParents().get(0);
            // When the parent already holds a lane, from its own labels or from another child,
            // mergeLane decides which lane survives.
            rowLanes.put(parent, mergeLane(lane, (GraphLane)rowLanes.get(parent)));
         }
      }

      it = connectors.iterator();

      // only connectors leading to the first parent carry the lane of their source row
      while(it.hasNext()) {
         GraphEdge connector = (GraphEdge)it.next();
         LogCommitRow sourceRow = (LogCommitRow)connector.getStartNode().getCommit();
         LogCommitRow targetRow = (LogCommitRow)connector.getEndNode().getCommit();
         List parents = sourceRow.getParents();
         // The target is compared by identity with the first parent only, so connectors into
         // second and later parents keep no lane.
         if (parents.size() > 0 && parents.get(0) == targetRow) {
            Assertions.checkNotNull(connector.getLaneSlot()).set(rowLanes.get(sourceRow));
         }
      }

   }

   @Override
   public final void paintRow(GraphEdge connector, List nodes, boolean flag, CommitDotStyleSink sink) {
      // A null result means neither this connector nor any sibling sharing its anchor carries a
      // lane.
      GraphLane lane = findSharedLane(connector, nodes);
      if (lane == null) {
         // Unassigned connectors get the 'other' color and the largest int offset, which is above
         // every lane order.
         sink.setColor(this.colors.getOtherColor());
         sink.setOffset(2147483647);
      } else {
         sink.setColor(this.colorOf(lane));
         Assertions.check(((LogCommitRow)connector.getStartNode().getCommit()).getParents().size() > 0);
         // The lane order serves as the offset, so the head lane (0) is lowest and numbered lanes
         // (8 and up) come after the shared lanes.
         sink.setOffset(lane.order);
      }

   }

   @Override
   public void initColors(@NotNull Display display) {
      if (display == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         super.initColors(display);
         // The colors are built after the superclass initialization; assignLanes does not need
         // them, but paintRow, getDefaultRefColor and colorOf do.
         this.colors = new GraphColors2(display);
      }
   }

   @Override
   @NotNull
   public Color getDefaultRefColor(@NotNull CommitGraphNode node) {
      if (node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         Color color = this.colors.getDotColor();
         if (color == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return color;
         }
      }
   }

   @Nullable
   public Color getColorFor(BranchName branch) {
      if (this.layout == null) {
         return null;
      } else {
         // Returns null before both assignLanes and initColors have run, and for any branch absent
         // from the layout's map.
         GraphLane lane = (GraphLane)this.layout.laneMap.get(branch);
         return lane != null && this.colors != null ? this.colorOf(lane) : null;
      }
   }

   private Color colorOf(GraphLane lane) {
      // Head and head-tracked share the head color. A numbered lane indexes the connector colors
      // by its column, so a lane created against another branch's column shares that branch's
      // color. At most five numbered lanes survive the first pass, giving columns 0 to 4.
      return lane == headLane ? this.colors.getHeadColor() : (lane == headTrackedLane ? this.colors.getHeadColor() : (lane == canonicalLane ? this.colors.getCanonicalColor() : (lane == multipleLane ? this.colors.getMultipleColor() : (Color)this.colors.getConnectorColors().get(lane.column))));
   }

   /**
    * Combines two lanes claimed for the same row by precedence. A null side yields the other side,
    * and identical lanes stay. Otherwise head beats head-tracked, which beats multiple, which
    * beats canonical. Two numbered lanes in the same column with different primary flags keep the
    * non-primary one, and any other pair becomes multiple. Example: columns 1 and 2 give multiple;
    * column 1 primary and column 1 non-primary give the non-primary lane.
    */
   @NotNull
   private static GraphLane mergeLane(@Nullable GraphLane lane, @Nullable GraphLane other) {
      GraphLane result;
      if (lane == null) {
         result = Assertions.checkNotNull(other);
         if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return result;
         }
      } else if (other == null) {
         if (lane == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return lane;
         }
      } else if (lane == other) {
         if (lane == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return lane;
         }
      } else if (lane != headLane && other != headLane) {
         if (lane != headTrackedLane && other != headTrackedLane) {
            if (lane != multipleLane && other != multipleLane) {
               if (lane != canonicalLane && other != canonicalLane) {
                  if (lane.column == other.column) {
                     if (!lane.primary && other.primary) {
                        if (lane == null) {
                           throw new IllegalStateException(String.format("@NotNull method must not return null"));
                        }

                        return lane;
                     }

                     if (lane.primary && !other.primary) {
                        if (other == null) {
                           throw new IllegalStateException(String.format("@NotNull method must not return null"));
                        }

                        return other;
                     }
                  }

                  result = multipleLane;
                  if (result == null) {
                     throw new IllegalStateException(String.format("@NotNull method must not return null"));
                  } else {
                     return result;
                  }
               } else {
                  result = canonicalLane;
                  if (result == null) {
                     throw new IllegalStateException(String.format("@NotNull method must not return null"));
                  } else {
                     return result;
                  }
               }
            } else {
               result = multipleLane;
               if (result == null) {
                  throw new IllegalStateException(String.format("@NotNull method must not return null"));
               } else {
                  return result;
               }
            }
         } else {
            result = headTrackedLane;
            if (result == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return result;
            }
         }
      } else {
         result = headLane;
         if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return result;
         }
      }
   }

   /**
    * Folds the lanes of all of a row's labels into one lane through mergeLane. A row listed more
    * than once is recomputed to the same value, and the put overwrites it.
    */
   private static void mapRowLanes(LaneLayout layout, Map laneMap) {
      Iterator rows = layout.rows.iterator();

      while(rows.hasNext()) {
         LogCommitRow row = (LogCommitRow)rows.next();
         GraphLane lane = null;
         Iterator labels = row.getRefs().iterator();

         while(labels.hasNext()) {
            BranchListItem label = (BranchListItem)labels.next();
            BranchName branch = label.getBranch();
            GraphLane newLane = (GraphLane)layout.laneMap.get(branch);
            if (newLane != null) {
               lane = mergeLane(lane, newLane);
            }
         }

         laneMap.put(row, lane);
      }

   }

   /**
    * Branches are ordered by their first appearance in row labels, then the remaining refs sorted.
    * Lanes are assigned in that order, so earlier branches get lower columns.
    */
   private static LaneLayout buildLayout(GraphCommitList commitList, boolean canonical) {
      BranchLookup lookup = createRefLookup(commitList);
      Map laneMap = new HashMap();
      List rows = new ArrayList();
      int count = 0;
      List branches = new ArrayList();
      Iterator rowIt = commitList.getNodes().iterator();

      while(rowIt.hasNext()) {
         LogCommitRow row = (LogCommitRow)rowIt.next();
         Iterator labels = row.getRefs().iterator();

         while(labels.hasNext()) {
            BranchListItem label = (BranchListItem)labels.next();
            BranchName branch = label.getBranch();
            // A label counts when the graph contains its branch, or when it is a head label and
            // the graph contains the head ref. Rows and branches are recorded once per such label,
            // so either list can hold repeats.
            if (commitList.containsRef(branch) || label.isHead() && commitList.containsRef(BranchName.head)) {
               rows.add(row);
               branches.add(branch);
            }
         }
      }

      // branches without a labelled row follow in sorted order
      Set remaining = new HashSet(commitList.getRefs());
      // Removing the labelled branches keeps them from being appended a second time with the
      // sorted remainder.
      remaining.removeAll(new HashSet(branches));
      branches.addAll(CollectionUtils.sortedCopy(remaining, BranchFirstComparator.INSTANCE));
      Iterator ref = branches.iterator();

      while(ref.hasNext()) {
         BranchName branch = (BranchName)ref.next();
         // The head test comes before the tracked test, so a branch that passes both gets
         // headLane.
         if (lookup.isHead(branch)) {
            laneMap.put(branch, headLane);
         } else if (lookup.isTracked(branch)) {
            laneMap.put(branch, headTrackedLane);
         } else {
            // In canonical mode the lookup just below is no longer null, so no numbered lane is
            // ever created and count stays 0.
            if (canonical) {
               laneMap.put(branch, canonicalLane);
            }

            if (laneMap.get(branch) == null) {
               BranchName tracked = lookup.getTrackingBranch(branch);
               if (tracked == null) {
                  // Independent branches take consecutive columns with even orders: the first gets
                  // column 0 with order 8, the next column 1 with order 10.
                  laneMap.put(branch, new GraphLane(branch.getTitle(), false, count, 2 * (4 + count)));
                  ++count;
               } else {
                  GraphLane parentLane = (GraphLane)laneMap.get(tracked);
                  if (parentLane == null) {
                     parentLane = new GraphLane(tracked.getTitle(), false, count, 2 * (4 + count));
                     ++count;
                     laneMap.put(tracked, parentLane);
                  }

                  // The branch takes the column of the lane belonging to the branch paired with it
                  // in the lookup, with order one higher and primary set. For example, under
                  // column 0 order 8 it gets column 0 order 9.
                  laneMap.put(branch, new GraphLane(branch.getTitle(), true, parentLane.column, parentLane.order + 1));
               }
            }
         }
      }

      return new LaneLayout(count, laneMap, rows);
   }

   private static BranchLookup createRefLookup(GraphCommitList commitList) {
      BranchTracking tracking = commitList.getWalkFilter().getGraph();
      Map map = new HashMap();
      Iterator remotes = commitList.getRefs().iterator();

      while(remotes.hasNext()) {
         BranchName remote = (BranchName)remotes.next();
         BranchName upstream = tracking.getUpstream(remote);
         // Each ref with an upstream records upstream → ref unless the ref is itself already a
         // key. A later ref with the same upstream overwrites the earlier entry.
         if (upstream != null && map.get(remote) == null) {
            map.put(upstream, remote);
         }
      }

      BranchName current = tracking.getCurrentBranch();
      BranchName currentUpstream = tracking.getUpstream(current);
      return new BranchLookup(current, currentUpstream, map);
   }

   /**
    * Starts from the connector's own lane, then checks the connectors listed on each other node
    * that start at that node, end at the same target and use this connector as anchor. The
    * lowest-order non-null lane wins, so a head lane (order 0) beats a numbered lane (order 8).
    */
   @Nullable
   private static GraphLane findSharedLane(GraphEdge connector, List nodes) {
      GraphNode2 target = connector.getEndNode();
      GraphLane lane = (GraphLane)connector.getLaneSlot().get();
      Iterator nodeIt = nodes.iterator();

      while(nodeIt.hasNext()) {
         CommitGraphNode node = (CommitGraphNode)nodeIt.next();
         if (node != connector.getStartNode()) {
            Iterator connectorIt = node.getIncomingConnectors().iterator();

            while(connectorIt.hasNext()) {
               GraphEdge child = (GraphEdge)connectorIt.next();
               if (child.getStartNode() == node && child.getEndNode() == target && child.getAnchor() == connector) {
                  GraphLane childLane = (GraphLane)child.getLaneSlot().get();
                  if (childLane != null && (lane == null || childLane.order < lane.order)) {
                     lane = childLane;
                  }
               }
            }
         }
      }

      return lane;
   }

   @Override
   public void setGraph(AbstractGraph graph) {
      // The cast requires the graph to be a GraphCommitList; lanes are recomputed from scratch on
      // every call.
      this.assignLanes((GraphCommitList)graph);
   }
}
