/*
 * Read-only view of a review submission entry, built by of only when ReviewSubmission parses the
 * entry. The constructor copies the head commit, status, creator, title (the file content) and
 * note id. It compares the submission's head commit with a head supplied by the caller to record
 * whether the head has moved since submission.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestEntry
{
    private final ChangeEntry info;
    private final TextSource2 headCommit;
    private final ReviewState status;
    private final String title;
    private final ChangeId pullRequestId;
    private final PersonInfo repositoryRef;
    private final boolean headChanged;

    @Nullable
    public static PullRequestEntry of(
             @NotNull ChangeEntry info,
             @Nullable TextSource2 head)
    {
        ReviewSubmission fields = ReviewSubmission.parse(info);
        if (fields == null) {
            // Entries that do not parse as a submission give no view at all.
            return null;
        }
        return new PullRequestEntry(info, fields, head);
    }

    private PullRequestEntry(
            @NotNull ChangeEntry info,
            @NotNull ReviewSubmission fields,
            @Nullable TextSource2 head) {
        this.info = info;
        this.headCommit = fields.getHeadCommit();
        this.status = fields.getStatus();
        this.title = info.getFile().getContent();
        this.pullRequestId = info.getSource().getNoteId();
        this.repositoryRef = fields.getCreated();
        // A null head gives false; a head different from the submitted commit gives true.
        this.headChanged = head != null && !Objects.equals(fields.getHeadCommit(), head);
    }

    @Override
    public String toString()
    {
        // Renders as "[change id] <status> title".
        return "[" + info.getChangeId() + "] <" + status + "> " + title;
    }

    public boolean isIntegrated()
    {
        // Integrated simply means the entry has parents, and approved below means it has flags.
        return info.getParents() != null;
    }

    public boolean isApproved()
    {
        return info.getFlags() != null;
    }

    @Nullable
    public TextSource2 getHeadCommit()
    {
        return headCommit;
    }

    @Nullable
    public ReviewState getStatus()
    {
        return status;
    }

    @NotNull
    public ChangeId getPullRequestId()
    {
        return pullRequestId;
    }

    @NotNull
    public String getTitle()
    {
        return title;
    }

    @NotNull
    public PersonInfo getRepositoryRef()
    {
        return repositoryRef;
    }

    @NotNull
    public ChangeEntry getInfo()
    {
        return info;
    }

    public boolean isHeadChanged()
    {
        return headChanged;
    }
}
