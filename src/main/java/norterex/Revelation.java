/*
 * Describes commits to reveal in a panel under a RevealMode, each with an optional node key, and
 * tracks which entries have been applied. A fingerprint of the panel's row commits is attached
 * through setRoot. ifCurrent later drops the revelation once the panel's rows no longer yield the
 * same commit set.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Revelation {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.log.revelation");

  private final Set entries;
  private final RevealMode context;
  private final Set applied;
  private final boolean complete;
  private final boolean ready;
  private Fingerprint current;

  /**
   * Collects the commit of every panel row. Row order and duplicates are lost, so only the set of
   * commits matters when comparing.
   */
  @NotNull
  public static Fingerprint buildFingerprint(@NotNull AbstractRefsPanel panel) {
    Set set = new HashSet();
    for (LogRow c : (List<LogRow>) panel.getRows()) {
      set.add(c.getCommit());
    }
    Fingerprint result = new Fingerprint(set);
    return result;
  }

  public static boolean isCurrent(@NotNull Revelation revelation, AbstractRefsPanel panel) {
    Fingerprint newFingerprint = buildFingerprint(panel);
    // An unset fingerprint never counts as current, so setRoot must be called before the
    // revelation is used.
    return revelation.current != null && Objects.equals(revelation.current.ids, newFingerprint.ids);
  }

  @Nullable
  public static Revelation ifCurrent(@Nullable Revelation revelation, AbstractRefsPanel panel) {
    if (revelation == null) return null;
    if (!isCurrent(revelation, panel)) {
      log.debug("Ignoring outdated revelation " + revelation);
      return null;
    }
    return revelation;
  }

  public Revelation(@NotNull TextSource2 key, @Nullable NodeKey ref, @NotNull RevealMode context) {
    // A single entry that is marked ready but not complete.
    this(Collections.singleton(new KeyedBinding(key, ref)), context, false, true);
  }

  public Revelation(@NotNull TextSource2 key, @Nullable NodeKey ref, @NotNull RevealMode context, boolean complete, boolean ready) {
    this(Collections.singleton(new KeyedBinding(key, ref)), context, complete, ready);
  }

  /**
   * The given set is stored as passed, not copied. applied starts empty, so isFullyApplied stays
   * false until addApplied covers every entry, unless the set is empty.
   */
  public Revelation(@NotNull Set labeledRefs, @NotNull RevealMode context, boolean complete, boolean ready) {
    applied = new HashSet();
    entries = labeledRefs;
    this.context = context;
    this.complete = complete;
    this.ready = ready;
  }

  @Override
  public String toString() {
    return entries + "(" + context + ")";
  }

  @NotNull
  public Set getEntries() {
    // Read-only view, so later changes to the backing set still show through.
    Set set = Collections.unmodifiableSet(entries);
    return set;
  }

  @NotNull
  public Set getRefs() {
    // Entries without a node key are skipped.
    Set set = new HashSet();
    for (LabeledRef labeledRef : (Set<LabeledRef>) entries) {
      NodeKey c = labeledRef.extra;
      if (c != null) {
        set.add(c);
      }
    }
    return set;
  }

  @NotNull
  public Set getCommits() {
    Set set = new HashSet();
    for (LabeledRef labeledRef : (Set<LabeledRef>) entries) {
      set.add(labeledRef.key);
    }
    return set;
  }

  @NotNull
  public RevealMode getContext() {
    return context;
  }

  public boolean isReady() {
    return ready;
  }

  public boolean isFullyApplied() {
    // True once every entry has been passed to addApplied, as judged by the entries' own equals.
    return applied.containsAll(entries);
  }

  public void addApplied(LabeledRef e) {
    applied.add(e);
  }

  public void collectRefs(Set commits, Set refs) {
    for (LabeledRef labeledRef : (Set<LabeledRef>) entries) {
      // Each entry adds its node key to the first set, or CommitLocation.of its commit when it has
      // none. Only those keyless entries also add their commit to the second set.
      NodeKey ref = labeledRef.extra;
      if (ref == null) {
        ref = CommitLocation.of(labeledRef.key);
        refs.add(labeledRef.key);
      }
      commits.add(ref);
    }
  }

  public boolean isComplete() {
    return complete;
  }

  public void setRoot(@NotNull Fingerprint currentFP) {
    current = currentFP;
  }
}
