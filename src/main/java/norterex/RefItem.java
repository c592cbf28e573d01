/*
 * Models one ref row (branch, tag, remote-tracking branch or HEAD) and produces both its one-line
 * rendering and its detail lines. Identity and tracking data are fixed in the constructor.
 * Ahead/behind counts, commit, tag data and the extension are set later through synchronized
 * setters and read under the same lock by render, getText and describeTracking. render picks one
 * private describe helper by ref kind, while addLines queues InfoWriter objects that call back
 * into the public static describe methods. equivalent compares only the fixed fields, not the
 * counts, commit, tag data or extension.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Objects of this class represent refs (branches, tags and HEAD) in the branches tree view.
 */
public final class RefItem extends CommitInfoBase {

  /**
   * Supplies the ref name and its commit id.
   */
  private final CommitRefProvider ref;
  /**
   * Upstream named by configuration, used as a fallback and warning when no active upstream
   * exists.
   */
  private final BranchName configuredUpstream;
  /**
   * Package-visible so the line writers can read it directly; null means no tracking, and it
   * supplies the active upstream, push target and merge ref.
   */
  final TrackingCandidate trackingInfo;
  /**
   * Makes render emit the head symbol and describeTracking bold the name; the constructor allows
   * it only on branch or HEAD refs.
   */
  private final boolean isHead;
  private final BranchTrackingInfo svnInfo;
  private final boolean isTracked;
  /**
   * Already combined with !isHead in the constructor, so a head-flagged item never shows the
   * prefix or suffix.
   */
  private final boolean showPrefixes;

  /**
   * Both stay null until setCounts runs; null is read as unknown, so mayBeAhead answers true and
   * describeTracking shows only the configured upstream.
   */
  private Integer behindCount;
  private Integer aheadCount;

  private Describable2 commit;

  /**
   * Read once at class load; describeCommit shows no tag message when this is 0.
   */
  private static final int maxMessageLength = SystemProps.getIntProperty("branches.tag.maxMessageLength", 0, 1000, 100);

  /**
   * Tagger data of an annotated tag; set together with tagMessage by setTag.
   */
  private PersonInfo tagInfo;
  private String tagMessage;

  /**
   * Evaluated once when the class loads, so the setting's value is fixed for the run.
   */
  private static final String signedTagPrefix = new SignedTagPrefix().getValue();

  private boolean tagged;

  /**
   * The fallback passed to getValue depends on BranchStrings.devMode; like the suffix, it is read
   * once at class load.
   */
  private static final String asHeadPrefix = new AsHeadPrefix().getValue(BranchStrings.devMode ? "\u25b7 " : "= ");

  private static final String asHeadSuffix = new AsHeadSuffix().getValue();
  /**
   * Guarded by this; when set, its text follows this item's rendering and its lines follow this
   * item's detail lines.
   */
  @Nullable
  private RefDetailsExtension extension;

  /**
   * Two items are equivalent when commit id, ref, tracking info, configured upstream, the three
   * flags and the SVN info all match; a nonzero compareNulls result means exactly one side is
   * null.
   */
  public static boolean equivalent(@Nullable final RefItem ref1, @Nullable final RefItem ref2) {
    int test = Comparisons.compareNulls(ref1, ref2);
    if (test != 0) {
      return false;
    }
    if (ref1 != null && ref2 != null) {
      if (!Objects.equals(ref1.ref.getCommitId(), ref2.ref.getCommitId())) {
        return false;
      }
      if (!Objects.equals(ref1.ref.getRef(), ref2.ref.getRef())) {
        return false;
      }
      if (!Objects.equals(ref1.trackingInfo, ref2.trackingInfo)) {
        return false;
      }
      if (!Objects.equals(ref1.configuredUpstream, ref2.configuredUpstream)) {
        return false;
      }
      if (ref1.isHead != ref2.isHead) {
        return false;
      }
      if (ref1.isTracked != ref2.isTracked) {
        return false;
      }
      if (ref1.showPrefixes != ref2.showPrefixes) {
        return false;
      }
      if (!BranchTrackingInfo.equivalent(ref1.svnInfo, ref2.svnInfo)) {
        return false;
      }
      return true;
    }
    // Reached when at least one side is null and compareNulls found no difference.
    return true;
  }

  /**
   * Raw collection: each element must be a RefItem or the cast throws ClassCastException; output
   * order follows the collection's iteration order.
   */
  public static List toBranches(final Collection refs) {
    final List out = new ArrayList();
    for (final Object o : refs) {
      final RefItem ref = (RefItem) o;
      out.add(ref.getBranch());
    }
    return out;
  }

  /**
   * A remote-tracking ref is its own upstream; any other non-branch ref has none; a local branch
   * takes the tracking target from the repository state, or null when none is configured.
   */
  @Nullable
  public static BranchName resolveUpstream(@NotNull final RefItem refItem, @NotNull final GitRepoSnapshot repository) {
    final BranchName branch = refItem.getBranch();
    if (branch.isRemoteTracking(true)) {
      return branch;
    }
    if (!branch.isBranch()) {
      return null;
    }
    final TrackingConfig holder = repository.getState().findTrackingTarget(refItem.getBranch());
    if (holder == null) {
      return null;
    }
    return holder.getTargetRef();
  }

  /**
   * Asserts that isHead is only set on a branch or HEAD ref, and stores showPrefixes as false
   * whenever isHead is true.
   */
  public RefItem(@NotNull final CommitRefProvider ref, @NotNull final GitCommitInfo commit, @Nullable final BranchName configuredUpstream, @Nullable final TrackingCandidate trackingInfo,
      @Nullable final BranchTrackingInfo svnInfo, final boolean isHead, final boolean isTracked, final boolean showPrefixes) {
    super(commit);
    Assertions.check(!isHead || ref.getRef().isBranch() || ref.getRef().isHead());
    this.ref = ref;
    this.svnInfo = svnInfo;
    this.configuredUpstream = configuredUpstream;
    this.trackingInfo = trackingInfo;
    this.isHead = isHead;
    this.isTracked = isTracked;
    this.showPrefixes = showPrefixes && !isHead;
  }

  /**
   * HEAD has an empty name part after the separator; other refs use their short name, so each ref
   * has its own key (the Branches view sorts by it and reselects refs by it after a refresh).
   */
  @Override
  public String name() {
    final BranchName ref = this.ref.getRef();
    if (ref.isHead()) {
      return "ref" + '\0';
    }
    return "ref" + '\0' + ref.getTitle();
  }

  /**
   * Answers with the isHead flag rather than inspecting the commit.
   */
  @Override
  public boolean isMerge() {
    return isHead;
  }

  @Override
  public String toString() {
    return ref.toString();
  }

  /**
   * Synchronized like the setters, so tag message, counts and extension are read under the lock
   * that writes them. HEAD itself becomes HEAD plus its short commit id; other refs get prefix,
   * one kind-specific description, then suffix, and the extension text is appended in both cases.
   */
  @Override
  public synchronized void render(@NotNull final Context context, @NotNull final TextAttributes at,
      @NotNull final DateFormatSource formats) {
    if (isHead) {
      at.setLinkData(BranchStrings.headSymbol);
    }
    final BranchName ref = this.ref.getRef();
    if (ref.isHead()) {
      describeHead(this.ref, at);
    } else {
      // Skipped when the setting yields null or prefixes are off for this item.
      if (asHeadPrefix != null && showPrefixes) {
        at.appendColored(asHeadPrefix, Themes.info);
      }
      // The order matters: isRemoteTracking(true) is tested before isTag and isBranch, and
      // isRemoteTracking(false) only as the last fallback.
      if (ref.isRemoteTracking(true)) {
        // The enclosing group's label is passed as linkScope so names inside it lose the group
        // prefix; isTracked goes into describeRef's selected parameter and the TextNode check into
        // its hideHosting parameter.
        final SortedNodeGroup group = (SortedNodeGroup) context.findNode(SortedNodeGroup.class);
        final boolean selected = context.findNode(TextNode.class) != null;
        String groupLabel = null;
        if (group != null) {
          groupLabel = group.getLabel();
        }
        describeRef(ref, isTracked, groupLabel, selected, at);
      } else if (ref.isTag()) {
        final boolean selected = context.findNode(TextNode.class) != null;
        describeCommit(ref, selected, this, at);
      } else if (ref.isBranch()) {
        final SortedNodeGroup group = (SortedNodeGroup) context.findNode(SortedNodeGroup.class);
        final boolean selected = context.findNode(TextNode.class) != null;
        String groupLabel = null;
        if (group != null) {
          groupLabel = group.getLabel();
        }
        // Here the TextNode check becomes describeTracking's hideHosting argument.
        describeTracking(ref, this, groupLabel, selected, at);
      } else if (ref.isRemoteTracking(false)) {
        describeRemoteBranch(ref, at);
      }
      if (asHeadSuffix != null && showPrefixes) {
        at.appendColored(asHeadSuffix, Themes.info);
      }
    }
    if (extension != null) {
      extension.write(at);
    }
  }

  /**
   * Sets the detail line order: head, tracked branch, push target, tracking state, base-class
   * lines, tag lines only when a tagger is known, then SVN and extension lines. The InfoWriter
   * objects hold this item and read its state only when their write runs.
   */
  @Override
  protected void addLines(@NotNull final List lines, @NotNull final DateFormatSource formats) {
    lines.add(new HeadLine(this));
    lines.add(new TrackedBranchLine(this));
    lines.add(new PushTargetLine(this));
    lines.add(new TrackingStateLine(this));
    super.addLines(lines, formats);
    final PersonInfo tagger = getTag();
    if (tagger != null) {
      lines.add(createTextLine("Tag Message", TextUtils.trimToNull(TextSummary.summarizeShort(TextUtils.trimToEmpty(getTagMessage())))));
      lines.add(createDateLine("Tag Date", tagger.getWhen(), formats));
      lines.add(createTextLine("Tagger", formatLabel(tagger.getName(), tagger.getEmail())));
    }
    lines.add(new SvnRevisionLine(this));
    lines.add(new SvnRepositoryLine(this));
    if (extension != null) {
      extension.addLines(lines, formats);
    }
  }

  @NotNull
  @Override
  public synchronized String getText() {
    final BranchName ref = this.ref.getRef();
    final StringBuilder sb = new StringBuilder();
    sb.append(ref.getTitle());
    if (ref.isTag()) {
      final String tagMessage = getTagMessage();
      if (tagMessage != null) {
        sb.append('\0');
        sb.append(tagMessage);
      }
    }
    final String s = sb.toString();
    return s;
  }

  public boolean isTracked() {
    return isTracked;
  }

  /**
   * Whether this branch tracks an upstream whose commit is known.
   */
  public boolean isTracking() {
    return getTrackedBranch() != null && getTrackingDetails() != null;
  }

  public String getShortName() {
    return ref.getRef().getTitle();
  }

  @Nullable
  public synchronized RefDetailsExtension getExtension() {
    return extension;
  }

  public synchronized void setExtension(@Nullable final RefDetailsExtension extension) {
    this.extension = extension;
  }

  /**
   * Returns true whenever it cannot tell: no tracking info, no active upstream, or counts not yet
   * set. Otherwise true only when aheadCount > 0, e.g. ahead 0 and behind 3 gives false.
   * trackingInfo is final, so only the counts are read under the lock.
   */
  public boolean mayBeAhead() {
    if (trackingInfo == null || trackingInfo.getActiveUpstream() == null) {
      return true;
    }
    synchronized (this) {
      if (aheadCount == null || behindCount == null) {
        return true;
      }
      return aheadCount > 0;
    }
  }

  @NotNull
  public BranchName getBranch() {
    final BranchName branchName = ref.getRef();
    return branchName;
  }

  @NotNull
  public CommitRefProvider getRefPointer() {
    return this.ref;
  }

  @Nullable
  public synchronized Integer getAheadCount() {
    return aheadCount;
  }

  @Nullable
  public synchronized Integer getBehindCount() {
    return behindCount;
  }

  /**
   * Sets both counts under one lock so readers see a matching pair.
   */
  synchronized void setCounts(@Nullable final Integer aheadCount, @Nullable final Integer behindCount) {
    this.aheadCount = aheadCount;
    this.behindCount = behindCount;
  }

  /**
   * The active upstream, which may be null while configuredUpstream is set; TrackedBranchLine
   * passes both so describeTrackedBranch can warn about that case.
   */
  @Nullable
  public BranchName getTrackedBranch() {
    return trackingInfo != null ? trackingInfo.getActiveUpstream() : null;
  }

  @Nullable
  public BranchName getConfiguredUpstream() {
    return configuredUpstream;
  }

  @Nullable
  public TextSource2 getTrackingDetails() {
    return trackingInfo != null ? trackingInfo.getMergeRef() : null;
  }

  @Nullable
  public BranchTrackingInfo getSvnInfo() {
    return svnInfo;
  }

  public synchronized Describable2 getCommit() {
    return commit;
  }

  synchronized void setCommit(final Describable2 commit) {
    this.commit = commit;
  }

  @Nullable
  public synchronized PersonInfo getTag() {
    return tagInfo;
  }

  @Nullable
  public synchronized String getTagMessage() {
    return tagMessage;
  }

  /**
   * Newlines are normalized only for a non-null message; describeCommit later flattens any CR, LF
   * and tab to spaces.
   */
  synchronized void setTag(@Nullable final PersonInfo tagInfo, @Nullable String tagMessage) {
    this.tagInfo = tagInfo;
    if (tagMessage != null) {
      tagMessage = TextUtils.normalizeNewlines(tagMessage);
    }
    this.tagMessage = tagMessage;
  }

  public synchronized boolean isTagged() {
    return tagged;
  }

  synchronized void setTagged(final boolean tagged) {
    this.tagged = tagged;
  }

  @Nullable
  TrackingCandidate getTrackingInfo() {
    return trackingInfo;
  }

  /**
   * Writes nothing for a ref that is not a branch.
   */
  public static void describeLocalBranch(@NotNull final BranchName ref, @NotNull final TextAttributes at) {
    if (!ref.isBranch()) {
      return;
    }
    at.ensureTrailingNewlines(1);
    InfoFormat.appendLabel("Local Branch", at);
    at.setLinkData(ref.getTitle());
  }

  /**
   * An active upstream (mergeRef) wins and is shown plainly. With only a configured upstream, its
   * name is underlined and followed by a red warning and two indented explanation lines. With
   * neither, only the trailing newline is ensured.
   */
  public static void describeTrackedBranch(@NotNull final BranchName ref, @Nullable final BranchName mergeRef,
      @Nullable final BranchName upstream, @NotNull final TextAttributes at) {
    at.ensureTrailingNewlines(1);
    if (mergeRef != null) {
      InfoFormat.appendLabel("Tracked Branch", at);
      describeRemoteName(ref.getTitle(), mergeRef.getTitle(), at);
    } else if (upstream != null) {
      InfoFormat.appendLabel("Tracked Branch", at);
      at.setUnderline(true);
      describeRemoteName(ref.getTitle(), upstream.getTitle(), at);
      at.setUnderline(false);
      // Saved so the red color is restored and does not spill into later lines.
      final ColorSpec deco = at.getForeground();
      at.setForeground(new ColorSpec(RgbColor.RED));
      at.setLinkData(" (just configured)");
      at.ensureTrailingNewlines(1);
      InfoFormat.appendIndent(at);
      at.setLinkData("Tracking is configured in .git/config but the tracked branch is not present (any more).\n");
      InfoFormat.appendIndent(at);
      at.setLinkData("You may consider to invoke Stop Tracking to fix the configuration.");
      at.setForeground(deco);
    }
  }

  /**
   * Skipped when absent or equal to the upstream, so the same remote branch is not listed twice.
   */
  public static void describePushTarget(@NotNull final BranchName ref, @Nullable final BranchName mergeRef,
      @Nullable final BranchName pushTarget, @NotNull final TextAttributes at) {
    if (pushTarget == null || Objects.equals(pushTarget, mergeRef)) {
      return;
    }
    at.ensureTrailingNewlines(1);
    InfoFormat.appendLabel("Push Target", at);
    describeRemoteName(ref.getTitle(), pushTarget.getTitle(), at);
  }

  /**
   * Writes a Tracking State line such as 3 commits ahead, 2 commits behind, or identical when both
   * counts are 0.
   */
  public static void describeTrackingState(@Nullable final BranchName mergeRef, @Nullable final BranchName pushTarget,
      @Nullable final Integer aheadCount, @Nullable final Integer behindCount,
      @Nullable final BranchTrackingInfo trackingInfo, @NotNull final TextAttributes at) {
    if (mergeRef == null && pushTarget == null) {
      return;
    }
    at.ensureTrailingNewlines(1);
    String common = "ahead";
    // Parsed as remote-tracking upstream OR any push target, because && binds tighter than ||;
    // either case makes the wording pushable, e.g. ahead 1, behind 0 against origin/main gives 1
    // commit pushable.
    if (mergeRef != null && mergeRef.isRemoteTracking(true) || pushTarget != null) {
      common = "pushable";
    }
    final Integer ahead = aheadCount;
    // Without an ahead count nothing is written, unless SVN info exists and is not current; then
    // the commit is reported as local and not pushable.
    if (ahead == null) {
      if (trackingInfo == null || trackingInfo.isCurrent()) {
        return;
      }
      InfoFormat.appendLabel("Tracking State", at);
      at.setLinkData("(local commit, not pushable)");
      return;
    }
    InfoFormat.appendLabel("Tracking State", at);
    final Integer behind = behindCount;
    // With ahead known but behind unknown, only the label is written.
    if (behind == null) {
      return;
    }
    final int aheadInt = ahead;
    final int behindInt = behind;
    if (aheadInt > 0) {
      at.setLinkData(String.valueOf(aheadInt));
      at.setLinkData(" commit");
      if (aheadInt > 1) {
        at.setLinkData("s");
      }
      at.setLinkData(" ");
      at.setLinkData(common);
    }
    if (behindInt > 0) {
      if (aheadInt > 0) {
        at.setLinkData(", ");
      }
      at.setLinkData(String.valueOf(behindInt));
      at.setLinkData(" commit");
      if (behindInt > 1) {
        at.setLinkData("s");
      }
      at.setLinkData(" behind");
    }
    if (aheadInt == 0 && behindInt == 0) {
      at.setLinkData("identical");
    }
  }

  private static void describeHead(final CommitRefProvider ref, final TextAttributes at) {
    at.setLinkData("HEAD");
    final String sha = ShortSha.shorten(ref.getCommitId().getValue());
    at.appendColored(" (" + sha + ")", Themes.info);
  }

  /**
   * Strips the remote's description plus slash from the title, then the group label and a
   * following slash, marking the name selected when the label matched. The part up to the last
   * slash is info-colored unless hideHosting; the last segment is info-colored when selected, a
   * plain link otherwise. Example: origin/feature/x with remote origin and no scope gives feature/
   * and x.
   */
  private static void describeRef(final BranchName ref, boolean selected, @Nullable final String linkScope,
      final boolean hideHosting, final TextAttributes at) {
    String path = ref.getTitle();
    final NamedItem remote = ref.remote();
    if (remote != null) {
      final String hostName = Assertions.checkNotNull(remote.getDescription());
      if (path.startsWith(hostName + '/')) {
        path = path.substring(hostName.length() + 1);
      }
      if (linkScope != null && path.startsWith(linkScope)) {
        path = path.substring(linkScope.length());
        if (path.startsWith("/")) {
          path = path.substring(1);
        }
        selected = true;
      }
    }
    String label = path;
    // 47 is the char code of the slash; pos > 0 means a slash at index 0 does not split the name.
    final int pos = path.lastIndexOf(47);
    if (pos > 0) {
      if (!hideHosting) {
        at.appendColored(path.substring(0, pos + 1), Themes.info);
      }
      label = path.substring(pos + 1);
    }
    if (selected) {
      at.appendColored(label, Themes.info);
    } else {
      at.setLinkData(label);
    }
  }

  /**
   * Adds the signed-tag prefix when the trimmed message holds both PGP signature markers, splits
   * the name at its last slash (directory part shown only when not selected), then appends a dash
   * and the one-line message abbreviated to maxMessageLength.
   */
  private static void describeCommit(final BranchName ref, final boolean selected, final RefItem ref2,
      final TextAttributes at) {
    String tagMessage = TextUtils.trimToNull(ref2.getTagMessage());
    if (tagMessage != null && tagMessage.contains("BEGIN PGP SIGNATURE") && tagMessage.contains("END PGP SIGNATURE")) {
      at.setLinkData(signedTagPrefix);
    }
    final String longName = ref.getTitle();
    final int pos = longName.lastIndexOf(47);
    if (pos > 0) {
      if (!selected) {
        at.appendColored(longName.substring(0, pos + 1), Themes.info);
      }
      at.setLinkData(longName.substring(pos + 1));
    } else {
      at.setLinkData(longName);
    }
    if (maxMessageLength > 0 && tagMessage != null) {
      tagMessage = tagMessage.replace('\n', ' ').replace('\t', ' ').replace('\r', ' ');
      tagMessage = TextUtils.abbreviate(tagMessage, maxMessageLength);
      at.appendColored(" - " + tagMessage, Themes.info);
    }
  }

  /**
   * Draws a local branch name, bold for the head item and without the group label, then its
   * relation to the upstream. When the merge ref or either count is missing, only a question mark
   * and the configured upstream's relative name are shown, in error color if no active upstream
   * exists.
   */
  private static void describeTracking(@NotNull final BranchName ref, @NotNull final RefItem ref2,
      @Nullable final String linkScope, final boolean hideHosting, @NotNull final TextAttributes at) {
    if (ref2.isHead) {
      at.setBold(true);
    }
    String path = ref.getTitle();
    if (linkScope != null && path.startsWith(linkScope)) {
      path = path.substring(linkScope.length());
      if (path.startsWith("/")) {
        path = path.substring(1);
      }
    }
    final int pos = path.lastIndexOf(47) + 1;
    if (pos == 0) {
      at.setLinkData(path);
    } else {
      if (!hideHosting) {
        at.appendColored(path.substring(0, pos), Themes.info);
      }
      at.setLinkData(path.substring(pos));
    }
    at.setBold(false);
    Integer aheadCount;
    Integer behindCount;
    BranchName mergeRef;
    BranchName pushTarget;
    // Counts and tracking values are copied under ref2's lock so they match one setCounts call.
    synchronized (ref2) {
      aheadCount = ref2.getAheadCount();
      behindCount = ref2.getBehindCount();
      mergeRef = (ref2.trackingInfo != null) ? ref2.trackingInfo.getActiveUpstream() : null;
      pushTarget = (ref2.trackingInfo != null) ? ref2.trackingInfo.getPushTarget() : null;
    }
    final TextSource2 mergeRefName = (ref2.trackingInfo != null) ? ref2.trackingInfo.getMergeRef() : null;
    if (mergeRefName == null || aheadCount == null || behindCount == null) {
      final BranchName configuredUpstream = ref2.configuredUpstream;
      if (configuredUpstream != null) {
        at.appendColored(" ? " + relativeName(ref, configuredUpstream),
            (mergeRef == null) ? Themes.error : Themes.info);
      }
      return;
    }
    // a push target other than the upstream gets its ahead count shown separately
    final boolean pushTargetValid = pushTarget != null && !Objects.equals(mergeRef, pushTarget);
    if (pushTargetValid) {
      if (mergeRef != null) {
        at.setLinkData(" ");
        if (behindCount == 0) {
          at.appendColored("=", Themes.info);
        } else if (behindCount > 0 && behindCount != 0) {
          final ColorSpec color = new ColorSpec(RgbColor.GREEN);
          at.appendColored("<" + behindCount, color);
        }
      }
    } else {
      // Example: main against origin/main with ahead 2 and behind 1 renders main 2> <1 origin.
      at.setLinkData(" ");
      if (aheadCount == 0 && behindCount == 0) {
        at.appendColored("=", Themes.info);
      } else {
        if (aheadCount > 0) {
          at.appendColored(aheadCount + ">", Themes.ahead);
        }
        if (behindCount > 0) {
          if (aheadCount > 0) {
            at.setLinkData(" ");
          }
          if (behindCount != 0) {
            at.appendColored("<" + behindCount, Themes.behind);
          }
        }
      }
    }
    if (mergeRef != null) {
      at.appendColored(" " + relativeName(ref, mergeRef), Themes.info);
    }
    // aheadCount is non-null here, since the earlier null check returned.
    if (pushTargetValid && aheadCount != 0) {
      at.appendColored(" [", Themes.info);
      at.appendColored(aheadCount + ">", Themes.ahead);
      at.appendColored(" " + pushTarget.getTitle() + "]", Themes.info);
    }
  }

  /**
   * Drops a trailing slash plus the branch name from the upstream title: main with origin/main
   * gives origin, while origin/dev stays unchanged.
   */
  private static String relativeName(@NotNull final BranchName branch, @NotNull final BranchName upstream) {
    final String name = upstream.getTitle();
    if (name.endsWith('/' + branch.getTitle())) {
      return name.substring(0, name.length() - branch.getTitle().length() - 1);
    }
    return name;
  }

  /**
   * Directory part up to the last slash in info color and the last segment as a link; with no
   * slash after index 0 the whole name is a link.
   */
  private static void describeRemoteBranch(final BranchName ref, final TextAttributes at) {
    final String longName = ref.getTitle();
    final int pos = longName.lastIndexOf(47);
    if (pos > 0) {
      at.appendColored(longName.substring(0, pos + 1), Themes.info);
      at.setLinkData(longName.substring(pos + 1));
    } else {
      at.setLinkData(longName);
    }
  }

  /**
   * Splits the upstream at its first slash; when the rest equals the branch name, the remote part
   * is a link and slash plus branch are info-colored, e.g. main with origin/main. Otherwise, e.g.
   * origin/release/main, the whole upstream is one link.
   */
  private static void describeRemoteName(final String branch, final String upstream, final TextAttributes at) {
    final int pos = upstream.indexOf(47);
    if (pos > 0 && Objects.equals(branch, upstream.substring(pos + 1))) {
      at.setLinkData(upstream.substring(0, pos));
      at.appendColored("/" + branch, Themes.info);
    } else {
      at.setLinkData(upstream);
    }
  }
}
