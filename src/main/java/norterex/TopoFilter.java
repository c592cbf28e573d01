/*
 * Reduces a commit log, fed so that each commit precedes its parents, to the commits the matcher
 * accepts plus the merges that connect side branches to them. Each addNodes call finds or creates
 * a GraphNode4, links its parents, marks owners through propagateMatch and resolves readiness with
 * determineReady. flushReports then moves nodes through the undetermined, processed and reported
 * queues. Hidden nodes are collapsed by finalizeNode into a chosen parent, carrying their refs
 * along, while shown nodes become LogRow results once all their parents are shown. createNodes is
 * valid only after every queue has drained.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class TopoFilter implements GraphModel2 {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.log.graph.topoFiltering");
  private static boolean verbose = false;

  private final NodeFactoryCreator factoryCreator;
  private final NodeMatcher matcher;

  /**
   * Maps a commit to its node, including parents known so far only through links.
   */
  private final Map nodes = new HashMap();
  /**
   * Built rows, in the order their nodes cleared the reported queue.
   */
  private final List results = new ArrayList();
  /**
   * Nodes in arrival order. The front leaves only once it is ready, so later ready nodes wait
   * behind it.
   */
  private final List undetermined = new LinkedList();
  private final List processed = new LinkedList();
  /**
   * Reportable nodes waiting until every current parent node is reportable.
   */
  private final List reported = new LinkedList();
  /**
   * Refs drained from nodes left with no parents; createNodes returns a copy.
   */
  private final List output = new ArrayList();
  /**
   * Commits already passed to addNodes; its size becomes each row's depth.
   */
  private final Set seen = new HashSet();
  /**
   * Next arrival index; a node's order stays -1 until its own commit arrives.
   */
  private int orderCounter;
  /**
   * Work counter covering each revision added, each owner step in propagateMatch and each child
   * edge visited in determineReady.
   */
  private int processedCount;

  public TopoFilter(NodeFactoryCreator factoryCreator, NodeMatcher matcher) {
    this.factoryCreator = factoryCreator;
    this.matcher = matcher;
  }

  /**
   * Returns true when this call added at least one row to results.
   */
  @Override
  public boolean addNodes(final LogRow revision, TextSource2[] parents, final CancelToken ct) {
    log.trace(() -> "Processing " + revision.getCommit() + " with parents " + Arrays.asList(parents));

    processedCount++;
    final TextSource2 key = Assertions.checkNotNull(revision.getCommit());
    Assertions.check(seen.add(key));

    final GraphNode4 child = nodeFor(key);
    child.order = orderCounter++;
    // Commits with at most one parent are ready at once. Merges wait for determineReady or
    // propagateMatch.
    child.ready = parents.length <= 1;
    // The revision's refs go in front of any refs already moved here from collapsed children.
    child.pending.addAll(0, revision.getRefs());

    // No child has linked this commit, so it is a head and starts with the empty, top-ranking
    // level.
    if (child.mergeLevel == null) {
      child.mergeLevel = MergeLevel.empty();
      log.trace(() -> "  ... mergeLevel=" + child.mergeLevel);
    }

    boolean matches = matcher.doesMatch(revision, ct);
    child.matches = matches;
    child.reportable = matches;
    if (matches) {
      propagateMatch(child);
      log.trace(() -> "  ... matching");
    }
    // Only matching commits and merges keep a revision, and buildRevision requires one.
    if (matches || parents.length >= 2) {
      child.revision = revision;
    }

    for (int i = 0; i < parents.length; i++) {
      TextSource2 parent = parents[i];
      // A parent must not have arrived yet, which enforces the child-before-parent input order.
      Assertions.check(!seen.contains(parent));
      child.linkParent(nodeFor(parent), i);
    }
    // Children that already link this commit are re-checked for readiness.
    determineReady(child.children);

    // With no owned parents outstanding, the commit is determined now, which can in turn resolve
    // its children.
    if (child.parentLinks.size() == 0 || child.unresolvedParents.isEmpty()) {
      determineReady(Collections.singleton(child));
    }

    undetermined.add(child);
    boolean filterToggled = flushReports();
    return filterToggled;
  }

  @Override
  public int count() {
    return results.size();
  }

  @Override
  public List getNodes() {
    return results;
  }

  /**
   * Returns the refs drained from root nodes. The checks require a fully processed graph with all
   * queues empty.
   */
  @Override
  public Set createNodes(boolean allowCreate, @NotNull NodeFactory factory) {
    if (!allowCreate) {
      return Collections.emptySet();
    }
    verifyGraph();
    Assertions.checkMessage(undetermined.isEmpty(), "undetermined");
    Assertions.checkMessage(processed.isEmpty(), "processed");
    Assertions.checkMessage(reported.isEmpty(), "reported");
    return new HashSet(output);
  }

  @Override
  public boolean hasMore() {
    return true;
  }

  public int getProcessedCount() {
    return processedCount;
  }

  /**
   * Removes a non-reportable node from the collapsed view. A node with no parents sends its
   * pending refs to output. Otherwise its refs move to dst, the primary parent or else the first,
   * and each child's entry for it becomes dst at the same position. For example, if C has parents
   * [A,B] with B primary, a node with parents [C,X] ends with [B,X].
   */
  private void finalizeNode(GraphNode4 child) {
    Assertions.check(!child.finalized);
    child.finalized = true;

    List parents = child.parentNodes;
    List links = child.parentLinks;
    Assertions.check(parents.size() == links.size());

    if (parents.isEmpty()) {
      for (Object o : child.childNodes) {
        GraphNode4 grandChild = (GraphNode4) o;
        Assertions.check(grandChild.parentNodes.remove(child));
      }
      if (TopoFilter.verbose) {
        assertNotInList(child, output);
      }
      output.addAll(new ArrayList(child.pending));
      child.pending.clear();
      child.childNodes.clear();
    } else {
      GraphNode4 dst;
      if (parents.size() == 1) {
        dst = (GraphNode4) parents.get(0);
      } else {
        // At most one link may be primary; without one, the first parent is used.
        int primaryIndex = -1;
        for (int i = 0; i < links.size(); i++) {
          ParentLink cl = (ParentLink) links.get(i);
          if (cl.primary) {
            Assertions.check(primaryIndex == -1);
            primaryIndex = i;
          }
        }
        if (primaryIndex == -1) {
          primaryIndex = 0;
        }
        dst = (GraphNode4) child.parentNodes.get(primaryIndex);
      }

      for (Object parent : parents) {
        GraphNode4 parentNode = (GraphNode4) parent;
        Assertions.check(!parentNode.finalized);
        // Detaches from every parent, not only dst, so no parent still lists it as a child.
        Assertions.check(parentNode.childNodes.remove(child));
      }

      if (TopoFilter.verbose) {
        assertNotInList(child, dst.pending);
      }

      dst.pending.addAll(child.pending);
      child.pending.clear();
      for (Object o2 : child.childNodes) {
        GraphNode4 grandChild = (GraphNode4) o2;
        int cip = grandChild.parentNodes.indexOf(child);
        Assertions.check(cip >= 0);
        Assertions.check(grandChild.parentNodes.remove(child));
        // Skipping a dst already present avoids listing the same parent twice.
        if (!grandChild.parentNodes.contains(dst)) {
          grandChild.parentNodes.add(cip, dst);
        }
        if (!dst.childNodes.contains(grandChild)) {
          dst.childNodes.add(grandChild);
        }
      }
    }
  }

  /**
   * Runs three order-preserving stages. Ready nodes leave undetermined from the front until the
   * first unready one. Processed nodes are finalized if hidden, or queued for reporting. Reported
   * nodes are built from the front while the head's parents are all reportable. Returns true if
   * any row was added.
   */
  private boolean flushReports() {
    while (undetermined.size() > 0) {
      final GraphNode4 child = (GraphNode4) undetermined.get(0);
      if (!child.ready) {
        break;
      }
      undetermined.remove(0);
      processed.add(child);
      log.trace(() -> "  moving " + child.commit + " from undetermined to processed");
    }
    while (processed.size() > 0) {
      final GraphNode4 child = (GraphNode4) processed.remove(0);
      if (!child.reportable) {
        finalizeNode(child);
        continue;
      }
      reported.add(child);
      log.trace(() -> "  moving " + child.commit + " from processed to reported");
    }
    boolean filterToggled = false;
    while (reported.size() > 0) {
      final GraphNode4 child = (GraphNode4) reported.get(0);
      if (!allAncestorsReported(child)) {
        log.trace(() -> "    ... " + child.commit + ": not all ancestors reported");
        break;
      }
      reported.remove(0);

      // Rows are cached in builtRevision, so each node gets one row, shared by every child that
      // attaches it.
      LogRow rev = buildRevision(child);
      for (Object o : child.parentNodes) {
        GraphNode4 parent = (GraphNode4) o;
        rev.onAttach(buildRevision(parent));
      }
      rev.setPosition(child.revision.getRank());
      // Depth is the number of commits seen so far, not this node's own index.
      rev.setDepth(seen.size());
      rev.hide();
      results.add(rev);
      filterToggled = true;
    }
    return filterToggled;
  }

  private GraphNode4 nodeFor(TextSource2 commit) {
    GraphNode4 child = (GraphNode4) nodes.get(commit);
    if (child == null) {
      child = new GraphNode4(commit);
      nodes.put(commit, child);
    }
    return child;
  }

  /**
   * Builds the row once per node from its revision and pending refs, so later pending changes are
   * not reflected. The node must hold a revision, meaning it matched or is a merge.
   */
  @NotNull
  private LogRow buildRevision(GraphNode4 node) {
    if (node.builtRevision == null) {
      List sources = new ArrayList();
      for (Object source : node.pending) {
        sources.add((ColorSource) source);
      }
      node.builtRevision = factoryCreator.createFrom(Assertions.checkNotNull(node.revision), sources, node.matches);
    }
    return node.builtRevision;
  }

  /**
   * Checks that each unresolved parent is owned by the node listing it, and that every parent link
   * is mirrored in the parent's children.
   */
  private void verifyGraph() {
    for (Object key : nodes.keySet()) {
      GraphNode4 child = (GraphNode4) nodes.get(key);
      for (Object unresolvedPare : child.unresolvedParents) {
        GraphNode4 unresolved = (GraphNode4) unresolvedPare;
        Assertions.check(unresolved.owner == child);
      }
      for (Object o : child.parentLinks) {
        ParentLink parentLink = (ParentLink) o;
        Assertions.check(parentLink.parent.children.contains(child));
      }
    }
  }

  /**
   * Follows owner links from a matching node toward its descendants until a reportable owner stops
   * the walk. At each merge passed, the link back to the previous node becomes primary. If that
   * link is not the first parent, the merge becomes reportable and ready, so the side branch
   * leading to the match is shown through it.
   */
  private void propagateMatch(GraphNode4 child) {
    Assertions.check(child.reportable);
    while (child.owner != null) {
      GraphNode4 owner = child.owner;
      if (owner.reportable) {
        break;
      }
      processedCount++;
      GraphNode4 current = child;
      child = owner;
      if (child.parentLinks.size() >= 2) {
        ParentLink l = TopoFilter.findParentLink(child, current);
        l.primary = true;
        if (l.index > 0) {
          child.reportable = true;
          child.ready = true;
        }
      }
    }
  }

  /**
   * Throws RegistrationException when parent is not among child's links.
   */
  @NotNull
  private static ParentLink findParentLink(GraphNode4 child, GraphNode4 parent) {
    for (int i = 0; i < child.parentLinks.size(); i++) {
      ParentLink l = (ParentLink) child.parentLinks.get(i);
      if (l.parent == parent) {
        return l;
      }
    }
    throw new RegistrationException();
  }

  /**
   * Seeds a queue with the nodes in init that have no unresolved parents and are not yet queued.
   * It repeatedly marks the highest-order node ready and removes it from each child's
   * unresolvedParents. A child is queued when none remain, or when only its first parent remains
   * and the resolved node was another parent. For example, a merge owning [P0,P1] is queued by
   * resolving P1 alone, but not by resolving P0 alone.
   */
  private void determineReady(Collection init) {
    Set output = new HashSet();
    for (Object o : init) {
      GraphNode4 child = (GraphNode4) o;
      if (!child.unresolvedParents.isEmpty() || child.queued)
        continue;
      log.trace(() -> "  " + child.commit + " done");
      output.add(child);
      child.queued = true;
    }
    if (output.isEmpty()) {
      return;
    }
    log.trace(() -> "  processed queue size: " + output.size());
    // Descending order, so the most recently added node is taken first.
    TreeSet queue = new TreeSet((Comparator<GraphNode4>) (l, r) -> -Integer.compare(l.order, r.order));
    queue.addAll(output);
    while (queue.size() > 0) {
      final GraphNode4 child = (GraphNode4) queue.first();
      queue.remove(child);
      Assertions.check(child.order >= 0);
      Assertions.check(child.queued);
      child.ready = true;
      log.trace(() -> "  " + child.commit + " determined");
      for (Object o : child.children) {
        GraphNode4 grandChild = (GraphNode4) o;
        processedCount++;
        Assertions.check(grandChild.parentLinks.size() >= 1);
        Assertions.check(hasParent(grandChild, child));
        boolean primary = ((ParentLink) grandChild.parentLinks.get(0)).parent == child;
        grandChild.unresolvedParents.remove(child);
        // also done when only the first parent is still unresolved
        boolean done = grandChild.unresolvedParents.isEmpty() ||
          (!primary && grandChild.unresolvedParents.equals(Collections.singleton(((ParentLink) grandChild.parentLinks.get(0)).parent)));
        if (!done) {
          log.trace(() -> "    ... !done");
          continue;
        }
        // The queued flag keeps any node from being enqueued twice.
        if (grandChild.queued) {
          log.trace(() -> "    ... child.done (" + grandChild.commit + ")");
          continue;
        }
        log.trace(() -> "    ... adding child " + grandChild.commit + " to queue");
        queue.add(grandChild);
        grandChild.queued = true;
      }
    }
  }

  /**
   * False while any current collapsed parent is not reportable, such as a hidden parent that
   * finalizeNode has not yet replaced.
   */
  private static boolean allAncestorsReported(GraphNode4 child) {
    for (Object parent1 : child.parentNodes) {
      GraphNode4 parent = (GraphNode4) parent1;
      if (!parent.reportable) {
        return false;
      }
    }
    return true;
  }

  private static boolean hasParent(GraphNode4 child, GraphNode4 parent) {
    for (Object parentLink : child.parentLinks) {
      ParentLink link = (ParentLink) parentLink;
      if (link.parent == parent) {
        return true;
      }
    }
    return false;
  }

  /**
   * Verbose-mode check that none of child's pending refs is already in the given list.
   */
  private static void assertNotInList(GraphNode4 child, List parents) {
    for (Object ref : child.pending) {
      Assertions.check(!parents.contains(ref));
    }
  }
}
