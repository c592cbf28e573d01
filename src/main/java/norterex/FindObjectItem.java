/*
 * One entry of a find-object list, built for a repository, a repository group, a commit or a
 * branch or tag ref. Each constructor fills the fields for its kind and leaves the others null.
 * describe writes the label and, for repositories and groups, a suffix in separator style. applyTo
 * sends the chosen entry back to a FindObjectBase according to its kind. Equality is identity,
 * while hashCode mixes the repository, commit, ref and owner root directory.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class FindObjectItem {
    private final String label;
    final String detail;
    final Repository repository;
    private final RepositoryGroup repositoryGroup;
    private final GitCommitInfo commit;
    private final BranchName ref;
    private final Changeset owner;

    public FindObjectItem(@NotNull Repository repository, String detail) {
        // The repository's name becomes the label.
        this(repository, repository.getName(), detail);
    }

    public FindObjectItem(@NotNull Repository repository, String label, String detail) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.label = label;
            this.detail = detail;
            this.repository = repository;
            this.repositoryGroup = null;
            this.commit = null;
            this.ref = null;
            this.owner = null;
        }
    }

    public FindObjectItem(@NotNull RepositoryGroup repositoryGroup, String detail) {
        if (repositoryGroup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Group labels are bracketed: a group named core shows as [core].
            this.label = "[" + repositoryGroup.getName() + "]";
            this.detail = detail;
            this.repository = null;
            this.repositoryGroup = repositoryGroup;
            this.commit = null;
            this.ref = null;
            this.owner = null;
        }
    }

    /**
     * The label is the short id, then an optional space and formatted author date, then ": ", the
     * message summarised to 80, " by " and the author name. The date part is skipped when either
     * the date or the formatter is null.
     */
    public FindObjectItem(GitCommitInfo commit, Changeset owner, DateFormatter dateFormatter) {
        StringBuilder builder = new StringBuilder();
        builder.append(ShortSha.shortenSource(commit.getCommitId()));
        Date date = commit.getAuthorDate();
        if (date != null && dateFormatter != null) {
            builder.append(" ");
            builder.append(dateFormatter.format(date));
        }

        builder.append(": ");
        builder.append(TextSummary.summarizeTo(commit.getTrimmedMessage(), 80));
        builder.append(" by ");
        builder.append(commit.getAuthorName());
        this.label = builder.toString();
        this.detail = "";
        this.repository = null;
        this.repositoryGroup = null;
        this.commit = commit;
        this.ref = null;
        this.owner = owner;
    }

    public FindObjectItem(BranchName ref, Changeset owner) {
        StringBuilder builder = new StringBuilder();
        // Produces, for example, "Tag v1" or "Branch main", depending on isTag.
        builder.append(ref.isTag() ? "Tag" : "Branch");
        builder.append(" ");
        builder.append(ref.getTitle());
        this.label = builder.toString();
        this.detail = "";
        this.repository = null;
        this.repositoryGroup = null;
        this.commit = null;
        this.ref = ref;
        this.owner = owner;
    }

    /**
     * The result equals ((r*31 + c)*31 + f)*31 + o, with any null part counting as 0. Labels and
     * groups add nothing, so every group item hashes to 0.
     */
    public int hashCode() {
        int hash = (this.repository != null ? this.repository.hashCode() : 0) * 31;
        if (this.commit != null) {
            hash += this.commit.hashCode();
        }

        hash *= 31;
        if (this.ref != null) {
            hash += this.ref.hashCode();
        }

        hash *= 31;
        if (this.owner != null) {
            hash += this.owner.getRoot().getDirectory().hashCode();
        }

        return hash;
    }

    public boolean equals(Object other) {
        // Identity only: two items built from the same data are not equal.
        return other == this;
    }

    public void describe(@NotNull TextAttributes attributes) {
        if (attributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            attributes.setLinkData(this.label);
            if (this.repository != null) {
                // Repository entries add " - " followed by the display form of the absolute
                // directory.
                attributes.appendColored(" - " + PathPrefixMap.toDisplayPath(this.repository.getAbsoluteDirectory()), FilterableListPanel.getSeparatorStyle());
            } else if (this.repositoryGroup != null) {
                attributes.appendColored(" - repository group", FilterableListPanel.getSeparatorStyle());
            }

        }
    }

    /**
     * Kinds are checked in the order repository, group, then owner-bound ref, then owner-bound
     * commit. A commit or ref item with a null owner does nothing.
     */
    public void applyTo(FindObjectBase target) {
        if (this.repository != null) {
            target.refreshRepository(this.repository);
        } else if (this.repositoryGroup != null) {
            target.refreshGroup(this.repositoryGroup);
        } else if (this.owner != null) {
            if (this.ref != null) {
                target.onRefChosen(this.ref, this.owner);
            } else if (this.commit != null) {
                // The commit reaches the target as a LabeledValue wrapping its id.
                target.onTargetChosen(new LabeledValue(this.commit.getCommitId()), this.owner);
            }

        }
    }
}
