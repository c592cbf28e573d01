/*
 * Builds and drives the blame history list. For the current blame file it walks the anchor's
 * parent chain and shows one header row per revision, followed by that revision's graph rows when
 * the revision is expanded. It keeps the list's selection in step with the model's blame position.
 * Model events on the event bus recompute the layout through refreshLayout and then rebuildRows,
 * while the list's listeners push the user's selections back into the model. The layoutDepth
 * counter stops these two directions from re-entering each other. When the log is visible, graph
 * loaders are sorted in a progress task before the layout is built, and row details near the
 * visible range are fetched on the task runner and applied on the UI thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class BlameViewer {
  private static final Logger2 LOG= LoggerFactory.getLogger("deepgit.position");

  final BlameModel model;

  private final FileBackedCache context;
  private final TaskContext taskRunner;
  private final DialogParent errorHandler;
  private final DateFormatSource timeFormat;

  private final Map linesByRevision= new HashMap(); // revision id -> graph nodes
  /**
   * Sources of lines that have been brought into view; markVisible redraws only when a source is
   * new. Cleared, like the two sets below, when the blame generation changes.
   */
  private final Set visibleRevisions= new HashSet();
  /**
   * Revisions already met by buildLayoutRows; a revision seen for the first time becomes the only
   * expanded one.
   */
  private final Set seenRevisions= new HashSet();
  /**
   * Revisions whose graph rows are listed under their header; a double-click on a header toggles
   * its revision.
   */
  private final Set selectedRevisions= new HashSet();
  private final RepositoryCache revisionIndex;
  /**
   * Graph loaders already queued for sorting, held weakly and accessed under its own lock, so that
   * no loader is queued twice.
   */
  private final WeakHashMap layoutCache= new WeakHashMap();

  GraphPanel treeView;

  private List pathRevisions;
  private ChainLink selectedRevision;
  private TextSource2 selectedLine;
  private SourcedPath selectedLineSlot;
  /**
   * Re-entrance depth. While it is above zero, the selection listener, refreshLayout and
   * onLayoutRequested return early, so selection changes made during a rebuild are not fed back
   * into the model.
   */
  private int layoutDepth;
  /**
   * Blame generation last handled by onRevisionChanged; starts at 0.
   */
  private int lastRevisionCount= 0;
  /**
   * Set when the selection must be taken from the model's blame position on a later layout;
   * cleared once updateSelection succeeds.
   */
  private boolean selectionStale;
  /**
   * Follows model.isLogVisible(); when true, header rows are hidden and graph rows come from the
   * sorted graph loaders.
   */
  private boolean layoutPending;
  private LayoutSnapshot lastLayoutSnapshot;
  /**
   * Line and slot the list last showed as selected; rebuildRows compares them with selectedLine
   * and selectedLineSlot to skip reselecting.
   */
  private TextSource2 shownLine;
  private SourcedPath shownLineSlot;

  boolean inProgress;

  public BlameViewer (BlameModel model,FileBackedCache context,EventBus eventBus,DateFormatSource timeFormat,TaskContext taskRunner,@NotNull DialogParent errorHandler) {
    this.model= model;
    this.context= context;
    this.taskRunner= taskRunner;
    this.errorHandler= errorHandler;
    this.revisionIndex= model.getRepository();
    this.timeFormat= timeFormat;

    // A position change first resets state for a new blame generation, then rebuilds the layout
    // and forces it into view, then syncs the selection to the new line.
    eventBus.subscribe(args -> {
      onRevisionChanged(model);
      refreshLayout(model,true);
      onLayoutRequested(model);
    },"blame-position-changed");

    eventBus.subscribe(args -> {
      layoutPending= model.isLogVisible();
      refreshLayout(model,true);
    },"model-log-visible-changed");

    // Structural changes rebuild without forcing the selection into view.
    eventBus.subscribe(args -> refreshLayout(model,false),"blame-structure-refined","blame-graph-changed");
  }

  public Control createControl(@NotNull Composite composite) {
    RefPairSource listener= node -> ((AbstractNode)node).getRefLabels();
    CommentProvider mergeListener= node -> null;

    GraphColorScheme2 colorScheme= new GraphColorScheme2();
    GraphColorProvider colorModel= new GraphColorProvider(colorScheme);
    List columns= new ArrayList();
    CachedGraphPainter graphCell= new BlameRowRenderer(this,listener,mergeListener,colorScheme,colorModel);

    if (!Debug.isDebugMenuEnabled()) {
      columns.add(new ObjectIdCell());
    }

    columns.add(graphCell);
    columns.add(new CommitIdLabelProvider(this));
    columns.add(new CommitDateProvider(this,timeFormat));

    GraphLayout labelProvider= new GraphLayout(columns,graphCell);

    treeView= new SelectionPreservingList(composite,new BlameCellPainter(this,labelProvider));
    graphCell.setControl(treeView.getControl());
    treeView.addSelectionListener(() -> {
      // Ignore selection events caused by the viewer's own rebuilds.
      if (layoutDepth>0) {
        return;
      }

      layoutDepth++;

      try {
        KeyedNode selected= (KeyedNode) treeView.getSelectedItem();

        if (selected instanceof AbstractNode abstractNode) {
          ChainLink revision= abstractNode.getType();
          TextSource2 comparator= abstractNode.getComparator();

          selectedRevision= revision;
          selectedLine= comparator;

          // Selecting a line row marks its source visible and moves the model's blame position to
          // that line.
          if (abstractNode instanceof CommitItem) {
            SourcedPath slot= ((CommitItem)abstractNode).getNode();

            markVisible(slot);
            model.setBlamePosition(new AnchoredValue(revision,slot),null,true,false);
            selectedLineSlot= slot;
          }

          if (abstractNode instanceof DetailsNode) {
            SourcedPath detailsPath= ((DetailsNode)abstractNode).getDetailsModel();
            if (detailsPath!=null) {
              selectedLineSlot= detailsPath;
            }
          }

          // The log target is keyed by the revision, the row's comparator and the file of the
          // current blame line.
          model.setLogTarget(new CompareKey(revision.getKey(),comparator,model.getBlameLinePosition().getFile()));
        }
        else if (selected instanceof ValueWrapper group) {
          ChainLink revision= group.getCurrentValue();
          Commit sha1= null;
          Node2 node= null;
          BlockSplit seg= revisionIndex.getEntry(revision);

          if (seg!=null) {
            node= (Node2)seg.getFirst();
          }

          if (node!=null) {
            DockTreeNode treeNode= node.find(node.getSource().getValue());
            sha1= treeNode!=null ? treeNode.getModel() : null;

            if (sha1!=null) {
              model.setBlamePosition(new AnchoredValue(revision,sha1.getSourcedPath()),null,true,false);
            }
          }

          selectedLine= null;
          selectedLineSlot= null;
          selectedRevision= revision;
        }

        // reset next layout
        shownLineSlot= selectedLineSlot;
        shownLine= selectedLine;
        // Setting the shown values equal to the selected ones lets the next rebuildRows skip
        // reselecting when the layout is unchanged.
        selectionStale= false;
      }
      finally {
        layoutDepth--;
      }
    });

    treeView.addDoubleClickListener(selection -> {
      if (selection instanceof ValueWrapper) {
        ChainLink revision= ((ValueWrapper)selection).getCurrentValue();

        // A double-click toggles whether the revision's graph rows are expanded, then rebuilds and
        // forces the selection into view.
        if (selectedRevisions.contains(revision)) {
          selectedRevisions.remove(revision);
        }
        else {
          selectedRevisions.add(revision);
        }

        rebuildRows(true);
      }
    });

    // when the visible range of the table changes
    treeView.addVisibleRangeListener((topIndex,bottomIndex) -> {
      final List items= treeView.getItems();

      final List toQuery= new ArrayList();

      int maxIndex= items.size()-1;
      // Looks 100 rows past each side of the visible range, clamped to the list; e.g. rows
      // 150..180 of 200 give 50..199, and an empty list gives maxIndex -1 and no iterations.
      int startIndex= Math.max(0,topIndex-100);
      int stopIndex= Math.min(maxIndex,bottomIndex+100);

      // collect details rows near the visible range whose details are not
      // loaded yet

      for (int i= startIndex; i<=stopIndex; i++) {
        KeyedNode group= (KeyedNode)items.get(i);

        if (group instanceof AbstractNode) {
          AbstractNode node= (AbstractNode)group;

          if (node instanceof DetailsNode) {
            DetailsNode details= (DetailsNode)node;

            if ((details.getName()==null)) {
              toQuery.add(details);
            }
          }
        }
      }

      if (toQuery.isEmpty()) {
        return;
      }

      // Runs on the task runner: commit info for each queued row is read through a repository
      // handle opened on the current blame line's commit.
      taskRunner.execute(() -> {
        final Map results= new HashMap();

        try (RepositoryHandle localRes= new RepositoryHandle(Assertions.checkNotNull(Assertions.checkNotNull(model.getBlameLinePosition()).getCommit()),context)) {
          GitRepository repo= localRes.getRepository();

          for (Iterator I= toQuery.iterator(); I.hasNext(); ) {
            DetailsNode range= (DetailsNode)I.next();

            GitCommitInfo account= repo.getCommitTree(range.getComparator());
            results.put(range, account);
          }
        }
        catch (NorteRexException e) {
          // On failure the error is logged and reported; rows fetched before the failure are still
          // applied below.
          LOG.error(e.getMessage(),e);
          CommandErrorReporter.report(e,false,errorHandler);
        }

        // Loading the details and redrawing happen back on the UI thread through
        // syncExecUnlessDisposed with the composite.
        UiThread.syncExecUnlessDisposed(() -> {
          for (Iterator I= results.keySet().iterator(); I.hasNext(); ) {
            DetailsNode range= (DetailsNode)I.next();
            GitCommitInfo account= (GitCommitInfo)results.get(range);

            range.load(account);
          }

          treeView.redraw();
        }, composite);
      });
    });

    // Only CommitItem rows can match: by comparator value, name, author name or email, or any path
    // segment of a child.
    final SearchNavigator v= SearchNavigator.create(treeView,(element,matcher) -> {
      if (!(element instanceof CommitItem)) {
        return false;
      }

      AbstractNode ls= (AbstractNode)element;
      String message= ls.getName();
      PersonInfo ident= ls.getPath();
      String name= null;
      String address= null;

      if (ident!=null) {
        name= ident.getName();
        address= ident.getEmail();
      }

      // Tries the comparator's value first, then the row name, then the author name and email;
      // null values are skipped.
      if (matcher.doesMatch(ls.getComparator().getValue()) || ((message!=null && matcher.doesMatch(message))) || ((name!=null && matcher.doesMatch(name))) || ((address!=null && matcher.doesMatch(address)))) {
        return true;
      }

      // Falls back to each '/'-separated part of every ref's full name.
      List children= ls.getRefs();

      for (Iterator i= children.iterator(); i.hasNext(); ) {
        BranchListItem element2= (BranchListItem)i.next();
        if (matchesPath(element2,matcher)) {
          return true;
        }
      }

      return false;
    });

    // Search starts disabled; applyFilter enables it only in the blame and blame-origin view
    // modes, and reruns it on each view change.
    v.setEnabled(false);
    applyFilter(v);

    model.getEventBus().subscribe(args -> applyFilter(v),"model-view-changed");
    return treeView.getControl();
  }

  public boolean hasFocus() {
    return treeView.getControl().isFocusControl();
  }

  public void setInProgress(boolean inProgress) {
    // Redraws only on a real change, since the header painter reads this flag.
    if (this.inProgress==inProgress) {
      return;
    }

    this.inProgress= inProgress;
    treeView.redraw();
  }

  private void applyFilter(SearchNavigator v) {
    AnnotationMode selected= model.getViewMode();
    v.setEnabled((selected==AnnotationMode.blame || selected==AnnotationMode.blameOrigin));
    v.refreshSearch();
  }

  private boolean matchesPath(BranchListItem group,TextMatcher matcher) {
    if (group==null) {
      return false;
    }

    Iterable parts= TextUtils.tokenize(group.getFullName(),"/");

    for (Iterator i= parts.iterator(); i.hasNext(); ) {
      String element= (String)i.next();

      if (matcher.doesMatch(element)) {
        return true;
      }
    }

    return false;
  }

  private void onRevisionChanged(BlameModel model) {
    int count= model.getBlameGeneration();

    // The same generation keeps the expansion and visibility state; a new one clears it and marks
    // the selection stale so that it is taken from the model again.
    if (count==lastRevisionCount) {
      return;
    }

    visibleRevisions.clear();
    seenRevisions.clear();
    selectedRevisions.clear();
    lastRevisionCount= count;
    selectionStale= true;
  }

  private List buildLayoutRows(@NotNull ChainLink headVersion) {
    // Ordered from the root ancestor to headVersion.
    pathRevisions= ancestorChain(headVersion);

    for (Iterator I= pathRevisions.iterator(); I.hasNext(); ) {
      ChainLink revision= (ChainLink)I.next();

      // A revision seen for the first time becomes the sole expanded one, so with several new
      // revisions the one nearest the head wins; e.g. a chain A, B, C that is all new leaves only
      // C expanded.
      if (seenRevisions.add(revision)) {
        selectedRevisions.clear();
        selectedRevisions.add(revision);
      }
    }

    List requests= new ArrayList();

    for (Iterator I= pathRevisions.iterator(); I.hasNext(); ) {
      ChainLink revision= (ChainLink)I.next();
      BlockSplit seg= revisionIndex.getEntry(revision);
      CommitGraph index= seg!=null ? (CommitGraph)seg.getSecond() : null;
      GraphLoader slot= revisionIndex.getByKey(revision.getKey());

      // Each request holds the revision, its CommitGraph from the index entry (or null) and its
      // graph loader (or null).
      requests.add(new AttributeResult(revision,index,slot));
    }

    return requests;
  }

  private void refreshLayout(BlameModel model,boolean ensureRendered) {
    AnchoredValue fv= model.getBlameFile();
    if (fv==null) {
      return;
    }

    ChainLink headRet= fv.getAnchor();
    List revisionRequests= buildLayoutRows(headRet);

    // With the log visible, loaders that lack sorted nodes are sorted first in a progress task.
    // layoutCache keeps each loader from being queued twice, and the task's result reruns
    // refreshLayout, which then finds the nodes sorted.
    if (layoutPending) {
      synchronized (layoutCache) {
        List layoutRequests= new ArrayList();

        for (Iterator I= revisionRequests.iterator(); I.hasNext(); ) {
          AttributeResult req= (AttributeResult)I.next();
          GraphLoader graphLoader= (GraphLoader)req.getThird();

          if (graphLoader!=null && graphLoader.getSortedNodes()==null && !layoutCache.containsKey(graphLoader)) {
            layoutRequests.add(graphLoader);
            layoutCache.put(graphLoader,graphLoader);
          }

        }

        if (layoutRequests.size()>0) {
          ProgressDialog.showTask((dialog,progressMonitor) -> {
            for (Iterator I= layoutRequests.iterator(); I.hasNext(); ) {
              GraphLoader gl= (GraphLoader)I.next();
              gl.sortNodes();
            }

            return result -> refreshLayout(model,ensureRendered);
          },this.taskRunner,"Layouting Graph",false,false,this.errorHandler);

          // The layout is built only after sorting finishes.
          return;
        }
      }
    }

    // Skipped while a rebuild or a selection change is already running.
    if (layoutDepth>0) {
      return;
    }

    layoutDepth++;

    try {
      for (Iterator I= revisionRequests.iterator(); I.hasNext(); ) {
        AttributeResult req= (AttributeResult)I.next();
        ChainLink key= (ChainLink)Assertions.checkNotNull(req.getFirst());

        CommitGraph index= (CommitGraph)req.getSecond();
        // Revisions without a CommitGraph keep whatever lines they already had.
        if (index==null) {
          continue;
        }

        GraphLoader graphLoader= (GraphLoader)req.getThird();
        List old= (List)linesByRevision.get(key);
        List nodes= null;

        // With the log visible, a loader's sorted nodes take precedence, and the map is written
        // only when the list instance differs, since LayoutSnapshot compares lists by identity.
        if (layoutPending && graphLoader!=null) {
          nodes= graphLoader.getSortedNodes();
        }

        if (nodes!=null) {
          if (old!=nodes) {
            linesByRevision.put(key,nodes);
          }

          continue;
        }

        // Otherwise the graph's sorted nodes replace the entry each time.
        List items= index.getSortedNodes();
        linesByRevision.put(key,items);
      }

      if (selectionStale) {
        // Stays stale until updateSelection succeeds, so a later layout retries.
        selectionStale= !updateSelection(model);
      }

      rebuildRows(ensureRendered);
    }
    finally {
      layoutDepth--;
    }
  }

  private void rebuildRows(boolean ensureRendered) {
    // Nothing is shown before the first buildLayoutRows or after the control is disposed.
    if (pathRevisions==null || treeView.getControl().isDisposed()) {
      return;
    }

    LayoutSnapshot layoutSnapshot= new LayoutSnapshot(linesByRevision,selectedRevisions);
    ValueWrapper revisionWrapper= null;
    DetailsNode singleRange= null;
    CommitItem lineElement= null;
    boolean reset= true;

    // With the same expanded revisions and the same line lists, the rows are kept; if the selected
    // line and slot also match what is shown, nothing changes at all.
    if (lastLayoutSnapshot!=null && LayoutSnapshot.sameLayout(lastLayoutSnapshot,layoutSnapshot)) {
      if (Objects.equals(shownLine,selectedLine) && Objects.equals(shownLineSlot,selectedLineSlot)) {
        return;
      }

      // exists already, just update selection
      for (Iterator I= treeView.getItems().iterator(); I.hasNext(); ) {
        KeyedNode i= (KeyedNode)I.next();

        if (i instanceof ValueWrapper && Objects.equals(((ValueWrapper)i).getCurrentValue(),selectedRevision)) {
          // While the log is visible header rows are not listed, so none can be chosen.
          revisionWrapper= !layoutPending ? ((ValueWrapper)i) : null;
        }

        else if (i instanceof CommitItem) {
          if (Objects.equals(((CommitItem)i).getNode(),selectedLineSlot)) {
            lineElement= (CommitItem)i;
          }
        }

        else if (i instanceof DetailsNode) {
          if (Objects.equals(((DetailsNode)i).getComparator(),selectedLine)) {
            singleRange= (DetailsNode)i;
          }
        }
      }
    }

    else {
      List items= new ArrayList();

      for (Iterator iterator= pathRevisions.iterator(); iterator.hasNext(); ) {
        ChainLink revision= (ChainLink)iterator.next();
        ValueWrapper group= new ValueWrapper(revision);

        // Header rows are left out while the log is visible; the graph rows of each expanded
        // revision follow its header.
        if (!layoutPending) {
          items.add(group);
        }

        if (Objects.equals(revision,selectedRevision)) {
          revisionWrapper= !layoutPending ? group : null;
        }

        if (!selectedRevisions.contains(revision)) {
          continue;
        }

        List blameEntries= (List)linesByRevision.get(revision);

        if (blameEntries==null) {
          continue;
        }

        for (Iterator I= blameEntries.iterator(); I.hasNext(); ) {
          AbstractNode element= (AbstractNode)I.next();

          items.add(element);

          if (element instanceof CommitItem) {
            CommitItem lineGroup= (CommitItem)element;

            if (Objects.equals(lineGroup.getNode(),selectedLineSlot)) {
              lineElement= lineGroup;
            }
          }

          if (element instanceof DetailsNode) {
            DetailsNode relatedRange= (DetailsNode)element;

            if (Objects.equals(element.getComparator(),selectedLine)) {
              singleRange= relatedRange;
            }
          }
        }
      }

      // If the list had no graph rows before, the first new graph row is selected without
      // revealing it, and the final clearing of the selection is suppressed.
      boolean empty= filterLineItems(treeView.getItems()).isEmpty();
      treeView.setItems(items,false);

      if (empty) {
        List nodes= filterLineItems(items);
        if (nodes.size()>0) {
          treeView.setSelectedItems(false,(KeyedNode)nodes.get(0));
          reset= false;
        }
      }
    }

    // select the matching line, details row or revision header
    if (lineElement!=null) {
      treeView.setSelectedItems(ensureRendered,lineElement);
      // The selected line follows the row actually chosen.
      selectedLine= lineElement.getComparator();
    }

    else if (singleRange!=null) {
      treeView.setSelectedItems(ensureRendered,singleRange);
    }

    else if (revisionWrapper!=null) {
      treeView.setSelectedItems(ensureRendered,revisionWrapper);
    }

    else if (reset) {
      // With nothing matched, setSelectedItems is called with no items.
      treeView.setSelectedItems(ensureRendered);
    }

    // Remember this layout and the shown selection for the next comparison.
    lastLayoutSnapshot= layoutSnapshot;
    shownLine= selectedLine;
    shownLineSlot= selectedLineSlot;
  }

  private void onLayoutRequested(BlameModel model) {
    if (layoutDepth>0) {
      return;
    }
    layoutDepth++;

    try {
      SourcedPath slot= model.getBlameLinePosition().getPath();
      // Without a line path, the selection is left for a later layout to take over.
      if (slot==null) {
        selectionStale= true;
        return;
      }

      markVisible(slot);

      // A successful update forces a rebuild that reveals the new selection.
      boolean consume= updateSelection(model);
      selectionStale= !consume;

      // force rebuild

      if (consume) {
        rebuildRows(true);
      }

    }
    finally {
      layoutDepth--;
    }
  }

  private void markVisible(SourcedPath slot) {
    TextSource2 pos= slot.getSource();

    if (visibleRevisions.add(pos)) {
      treeView.redraw();
    }
  }

  private boolean updateSelection(@NotNull BlameModel model) {
    // Returns true only when it overwrote the selection from the model; false means the model is
    // not ready or the list already matches. The model must report equal origin and blame change
    // counts before anything is taken from it.
    if (model.getOriginChangeCount()!=model.getBlameChangeCount()) {
      return false;
    }

    AnchoredValue prev= model.getPreviousBlameFile();

    if (prev==null) {
      return false;
    }

    BlameLocation pos= model.getBlameLinePosition();
    KeyedNode item= (KeyedNode) treeView.getSelectedItem();

    ChainLink headRet= prev.getAnchor();
    SourcedPath prevSlot= headRet.getValue();
    SourcedPath newSlot= pos.getPath();

    if (newSlot==null) {
      return false; // not ready
    }

    // The selection is taken over unless the list already shows a header whose revision value
    // equals the previous file's slot, or a line row for the new slot. Taking over leaves only the
    // previous file's anchor revision expanded.
    if (!((item instanceof ValueWrapper wrapper) && Objects.equals(prevSlot,wrapper.getCurrentValue().getValue())) && !((item instanceof CommitItem fileNode) && Objects.equals(newSlot,fileNode.getNode()))) {
      selectedRevision= headRet;
      selectedLine= pos.getPath().getSource();
      selectedLineSlot= pos.getPath();
      selectedRevisions.clear();
      selectedRevisions.add(headRet);
      return true;
    }

    return false;
  }

  /**
   * Keeps the graph rows and drops the header rows.
   */
  private static List filterLineItems(List items) {
    List ret= new ArrayList();

    for (Iterator I= items.iterator(); I.hasNext(); ) {
      KeyedNode i= (KeyedNode)I.next();

      if (i instanceof AbstractNode) {
        ret.add(i);
      }
    }

    return ret;
  }

  private static List ancestorChain(@NotNull ChainLink headLink) {
    List ancestors= new ArrayList();

    // Follows getParent links to the root, then reverses so that the root comes first; e.g. head C
    // with parents B then A yields A, B, C.
    for (ChainLink head= headLink; head!=null; head= head.getParent()) {
      ancestors.add(head);
    }

    Collections.reverse(ancestors);
    return ancestors;
  }
}
