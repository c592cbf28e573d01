/*
 * Holds the fields of a pull request manifest: target branch, head commits, reachable heads,
 * target and source head commits, assignees, closed flag and integration commit. parse reads these
 * from a ChangeEntry's manifest through parseFields and rejects entries missing a creator, target,
 * heads or either head commit. create builds one in memory with no entry behind it. toProperties
 * writes the same metadata keys that parseFields reads, joining lists with commas that
 * parseIdentity splits again.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* A pull request change manifest which requests integration of one branch into
* another.
*/
public class PullRequestData extends BaseComment {
    private final List assignees = new ArrayList();
    private final List heads = new ArrayList();
    private final List reachableHeads = new ArrayList();
    /**
     * Null for instances made by create, which makes getInfo fail for them.
     */
    private final ChangeEntry pullRequestInfo;
    private BranchName target;
    private TextSource2 targetHead;
    private TextSource2 sourceHead;
    private boolean closed;
    /**
     * Optional; written to the properties only when set.
     */
    private TextSource2 integrationCommit;

    /**
     * Starts with a single head in the heads list, no reachable heads, no assignees and not
     * closed.
     */
    public static PullRequestData create(@NotNull BranchName target, @NotNull TextSource2 heads, @NotNull TextSource2 targetHead,
            @NotNull TextSource2 sourceHead, @NotNull PersonInfo reviewer)
    {
        // A null entry skips manifest parsing, so only the fields assigned below are set.
        PullRequestData parsed = new PullRequestData(null);
        parsed.setCreated(reviewer);
        parsed.target = target;
        parsed.heads.add(heads);
        parsed.targetHead = targetHead;
        parsed.sourceHead = sourceHead;
        return parsed;
    }

    @Nullable
    public static PullRequestData parse(@NotNull ChangeEntry info)
    {
        // Entries with no ref are dropped before any parsing.
        if (info.getSource().getRef() == null) {
            return null;
        }
        PullRequestData parsed = new PullRequestData(info);
        if (!parsed.hasCreated()) {
            log.debug("Illegal pull request: " + info.getChangeId());
            return null;
        }
        // An invalid SHA becomes null in parseFields, so a malformed target-head or source-head
        // value also rejects the entry here.
        if (
            parsed.target == null || parsed.heads.isEmpty() ||
            parsed.targetHead == null || parsed.sourceHead == null
        ) {
            log.debug("Illegal pull request: " + info.getChangeId());
            return null;
        }
        return parsed;
    }

    @NotNull
    public static PullRequestData require(@NotNull ChangeEntry info)
    {
        // Fails through checkNotNull whenever parse would return null.
        return Assertions.checkNotNull(parse(info));
    }

    private PullRequestData(@Nullable ChangeEntry info)
    {
        super(info != null ? info.getFile() : null);
        this.pullRequestInfo = info;
        ManifestFile manifest = info != null ? info.getFile() : null;
        if (manifest != null) {
            this.parseFields(manifest);
        }
    }

    @NotNull
    public Map toProperties()
    {
        Map map = super.toMap();
        // Assumes target is set, which parse and create both ensure.
        map.put("target", target.refName());
        List headList = new ArrayList();
        for (TextSource2 head : (List<TextSource2>) heads) {
            headList.add(head.getValue());
        }
        List reachableList = new ArrayList();
        for (TextSource2 head : (List<TextSource2>) reachableHeads) {
            reachableList.add(head.getValue());
        }
        // joinList returns null for an empty list, so empty heads-reachable or assignees lists are
        // stored as null values.
        map.put("heads", joinList(headList));
        map.put("heads-reachable", joinList(reachableList));
        map.put("target-head", targetHead.getValue());
        map.put("source-head", sourceHead.getValue());
        map.put("assignees", joinList(assignees));
        // Written only when true; parseFields treats a missing key as false.
        if (closed) {
            map.put("closed", "true");
        }
        if (integrationCommit != null) {
            map.put("integration-commit", integrationCommit.getValue());
        }
        return map;
    }

    @NotNull
    public BranchName getTarget()
    {
        return target;
    }

    @NotNull
    public List getHeads()
    {
        return Collections.unmodifiableList(this.heads);
    }

    public List getReachableHeads()
    {
        return Collections.unmodifiableList(this.reachableHeads);
    }

    @NotNull
    public TextSource2 getTargetHead()
    {
        return this.targetHead;
    }

    @NotNull
    public TextSource2 getSourceHead()
    {
        return sourceHead;
    }

    public void setSourceHead(@NotNull TextSource2 sourceHead)
    {
        this.sourceHead = sourceHead;
    }

    @NotNull
    public List getAssignees()
    {
        return Collections.unmodifiableList(this.assignees);
    }

    public void addAssignees(@NotNull List assignees)
    {
        CollectionUtils.replaceAllReturningEquality((Collection) this.assignees, (Collection) assignees);
    }

    public void setHeads(@NotNull Collection heads)
    {
        this.heads.clear();
        this.heads.addAll(heads);
    }

    public void setReachableHeads(@NotNull Collection reachableHeads)
    {
        this.reachableHeads.clear();
        this.reachableHeads.addAll(reachableHeads);
    }

    public boolean isClosed()
    {
        return this.closed;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    @Nullable
    public TextSource2 getIntegrationCommit()
    {
        return this.integrationCommit;
    }

    public void setIntegrationCommit(@Nullable TextSource2 integrationCommit)
    {
        this.integrationCommit = integrationCommit;
    }

    /**
     * Names who last changed this version, which tells diverged versions apart.
     */
    @NotNull
    public String getSummary()
    {
        // The last updater is preferred; the creator is used when nobody has updated it.
        PersonInfo person = getUpdated() != null ? getUpdated() : getCreated();
        return PersonInfo.displayName(person);
    }

    @NotNull
    public ChangeEntry getInfo()
    {
        // Fails for instances made by create, which have no entry.
        return Assertions.checkNotNull(this.pullRequestInfo);
    }

    private void parseFields(@NotNull ManifestFile manifest)
    {
        String targetName = manifest.getMetadata("target");
        this.target = targetName != null && BranchName.isValidName(targetName) ? BranchName.of(targetName) : null;
        // Invalid or missing SHAs are skipped one by one; "xyz, <valid sha>" keeps only the valid
        // head instead of rejecting the manifest.
        for (String headName : (List<String>) this.parseIdentity(manifest.getMetadata("heads"))) {
            TextSource2 head = headName != null && ObjectIds.isValidSha(headName) ? ObjectIds.fromSha(headName) : null;
            if (head == null)
                continue;
            this.heads.add(head);
        }
        for (String headName : (List<String>) this.parseIdentity(manifest.getMetadata("heads-reachable"))) {
            TextSource2 head = headName != null && ObjectIds.isValidSha(headName) ? ObjectIds.fromSha(headName) : null;
            if (head == null)
                continue;
            this.reachableHeads.add(head);
        }
        String targetHeadName = manifest.getMetadata("target-head");
        this.targetHead = targetHeadName != null && ObjectIds.isValidSha(targetHeadName) ? ObjectIds.fromSha(targetHeadName) : null;
        String sourceHeadName = manifest.getMetadata("source-head");
        this.sourceHead = sourceHeadName != null && ObjectIds.isValidSha(sourceHeadName) ? ObjectIds.fromSha(sourceHeadName) : null;
        // Assignee names are taken as written, without any check on their form.
        this.assignees.clear();
        this.assignees.addAll(this.parseIdentity(manifest.getMetadata("assignees")));
        // Only the exact text "true" marks the request closed.
        this.closed = "true".equals(manifest.getMetadata("closed"));
        String integrationCommitName = manifest.getMetadata("integration-commit");
        this.integrationCommit = integrationCommitName != null && ObjectIds.isValidSha(integrationCommitName)
                ? ObjectIds.fromSha(integrationCommitName) : null;
    }

    @NotNull
    private static List parseIdentity(@Nullable String content)
    {
         if (content == null) {
             return Collections.emptyList();
         }
         return new ArrayList(TextUtils.splitWithDelimiters(content, " ;,", false));
    }

    @Nullable
    private static String joinList(@NotNull List list)
    {
        StringBuilder b = new StringBuilder();
        // ["a","b"] becomes "a,b" and an empty list gives null, which parseIdentity reads back as
        // empty.
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            b.append((String)iterator.next());
            if (iterator.hasNext()) {
                b.append(",");
            }
        }
        return b.length() > 0 ? b.toString() : null;
    }
}
