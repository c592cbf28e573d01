/*
 * Snapshot of the working directory, read from sgwtstate output in a fixed order: heads, merge
 * parent, common ancestor, head revision, tip, tip revision, branch, bookmark, merge state with
 * unresolved files, then mode. Each section starts with a keyword checked by expect, so the parser
 * depends on that order. parent is the first listed head. In rebase mode, the working-directory
 * parent and target hashes are kept as a RevisionPair. An unknown mode raises IOException, which
 * query wraps in NorteRexException.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingState {
    private final TextSource2 parent;
    private final int headRev;
    private final TextSource2 tip;
    private final int tipRev;
    private final TextSource2 mergeParent;
    private final TextSource2 commonAncestor;
    private final RefName branch;
    private final RefName bookmark;
    private final WorkingMode state;
    private final RevisionPair rebaseState;
    private final List unresolved;

    public static WorkingState readWorkingState(@NotNull ChannelHandler channel) {
        HgCommand command = new HgCommand("sgwtstate", channel);
        command.addExtensionConfig("sgwtstate");
        // Only the first head collected here is kept, as parent.
        ArrayList<TextSource2> heads = new ArrayList<>();

        return (WorkingState)command.query(reader ->
        {
            reader.expect("heads", true);
            int headCount = reader.readInt();

            for(int i = 0; i < headCount; ++i) {
                reader.expect("head", true);
                TextSource2 head = reader.readHash();
                heads.add(head);
            }

            reader.expect("mergeparent", true);
            TextSource2 mergeParent = reader.readHash();
            reader.expect("commonancestor", true);
            TextSource2 commonAncestor = reader.readHash();
            reader.expect("headrev", true);
            int headRev = reader.readInt();
            reader.expect("tip", true);
            TextSource2 tip = reader.readHash();
            reader.expect("tiprev", true);
            int tipRev = reader.readInt();
            reader.expect("branch", true);
            RefName branch = new RefName(reader.readWord());
            reader.expect("bookmark", true);
            String bookmarkName = reader.readWord();
            // A null or blank bookmark word becomes a null bookmark.
            RefName bookmark = !TextUtils.isNullOrBlank(bookmarkName) ? new RefName(bookmarkName) : null;
            reader.expect("mergestate", true);
            boolean hasMergeState = reader.readBoolean();
            List<UnresolvedFile> unresolved = new ArrayList();
            // The unresolved section appears only when mergestate is true; otherwise the list
            // stays empty.
            if (hasMergeState) {
                reader.expect("unresolved", true);
                int unresolvedCount = reader.readInt();

                for(int i = 0; i < unresolvedCount; ++i) {
                    // Each unresolved file is four words: path, local node, other node and
                    // ancestor node. An empty word becomes null.
                    String path = reader.readWord();
                    String localNode = TextUtils.emptyToNull(reader.readWord());
                    String otherNode = TextUtils.emptyToNull(reader.readWord());
                    String ancestorNode = TextUtils.emptyToNull(reader.readWord());
                    unresolved.add(new UnresolvedFile(UnixPath.fromString(path), localNode != null ? UnixPath.fromString(localNode) : null, otherNode != null ? UnixPath.fromString(otherNode) : null, ancestorNode != null ? UnixPath.fromString(ancestorNode) : null));
                }
            }

            reader.expect("state", true);
            RevisionPair rebaseState = null;
            String mode = reader.readWord();
            WorkingMode state;
            switch(mode) {
                case "merging":
                    state = WorkingMode.Merging;
                    break;
                case "grafting":
                    state = WorkingMode.Grafting;
                    break;
                case "rebasing":
                    state = WorkingMode.Rebasing;
                    // The revision numbers are read and discarded only to keep the reader in step
                    // with the stream.
                    reader.expect("wdparent", true);
                    TextSource2 workingDirParent = reader.readHash();
                    reader.expect("wdparentrev", true);
                    reader.readInt();
                    reader.expect("target", true);
                    TextSource2 target = reader.readHash();
                    reader.expect("targetrev", true);
                    reader.readInt();
                    // Both hashes are required; if either is null, rebaseState stays null.
                    rebaseState = workingDirParent != null && target != null ? new RevisionPair(workingDirParent, target) : null;
                    break;
                case "normal":
                    state = WorkingMode.Normal;
                    break;
                default:
                    // query catches this IOException, logs stderr and rethrows it as
                    // NorteRexException.
                    throw new IOException("Unknown mode '" + mode + "'");
            }

            // With a head count of zero, parent is null.
            TextSource2 parent = heads.size() > 0 ? heads.get(0) : null;
            return new WorkingState(parent, headRev, tip, tipRev, mergeParent, commonAncestor, branch, bookmark, state, rebaseState, unresolved);
        });
    }

    private WorkingState(@Nullable TextSource2 parent, int headRev, @Nullable TextSource2 tip, int tipRev, @Nullable TextSource2 mergeParent, @Nullable TextSource2 commonAncestor, @Nullable RefName branch, @Nullable RefName bookmark, @NotNull WorkingMode state, @Nullable RevisionPair rebaseState, @NotNull List unresolved) {
        this.parent = parent;
        this.headRev = headRev;
        this.tip = tip;
        this.tipRev = tipRev;
        this.mergeParent = mergeParent;
        this.commonAncestor = commonAncestor;
        this.branch = branch;
        this.bookmark = bookmark;
        this.state = state;
        this.rebaseState = rebaseState;
        this.unresolved = unresolved;
    }

    @Nullable
    public TextSource2 getParent() {
        return this.parent;
    }

    public int getHeadRev() {
        return this.headRev;
    }

    @Nullable
    public TextSource2 getTip() {
        return this.tip;
    }

    @Nullable
    public TextSource2 getMergeParent() {
        return this.mergeParent;
    }

    @Nullable
    public TextSource2 getCommonAncestor() {
        return this.commonAncestor;
    }

    @Nullable
    public RefName getBranch() {
        return this.branch;
    }

    @Nullable
    public RefName getBookmark() {
        return this.bookmark;
    }

    @NotNull
    public WorkingMode getState() {
        return this.state;
    }

    @Nullable
    public RevisionPair getRebaseState() {
        return this.rebaseState;
    }

    @NotNull
    public List getUnresolved() {
        // Returns a read-only view of the unresolved files.
        return Collections.unmodifiableList(this.unresolved);
    }
}
