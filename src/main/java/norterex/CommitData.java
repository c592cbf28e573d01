/*
 * Holds one commit's loaded details for a repository: info and extra text lines, labels, tags,
 * child items, remote status and a nullable GitFlowConfig. Only the info and extra lists are
 * copied at construction. The other lists are kept by reference, so their getters return read-only
 * views that still reflect later changes made through the caller's lists.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitData {
	private final RepositoryRoot repository;
	private final List infoLines;
	private final List extraLines;
	private final List labels;
	private final List tags;
	private final List files;
	private final RemoteInfo status;
	private final GitFlowConfig branch;

	public CommitData(@NotNull RepositoryRoot repository, @NotNull List infoLines, @NotNull List branches, @NotNull List extraLines, @NotNull List tags, @NotNull List files, @NotNull RemoteInfo status, @Nullable GitFlowConfig branch) {
		this.repository = repository;
		this.labels = branches;
		this.tags = tags;
		this.files = files;
		this.status = status;
		this.branch = branch;
		// Copying here detaches these two lists from the caller, unlike labels, tags and files
		// above.
		this.infoLines = new ArrayList(infoLines);
		this.extraLines = new ArrayList(extraLines);
	}

	@NotNull
	public RepositoryRoot getRepository() {
		return this.repository;
	}

	public List getInfoLines() { return Collections.unmodifiableList(this.infoLines); }

	public List getLabels() { return Collections.unmodifiableList(this.labels); }

	public List getExtraLines() { return Collections.unmodifiableList(this.extraLines); }

	public List getTags() { return Collections.unmodifiableList(this.tags); }

	public List getFiles() { return Collections.unmodifiableList(this.files); }

	/**
	 * The marked items, such as pull requests, among the child items, in their order; a later
	 * refresh reuses them.
	 */
	@NotNull
	public List<MarkedItem> getMarkedItems() {
		// Each call builds a new mutable list, keeping only the file entries that are MarkedItem
		// instances and skipping all others.
		List<MarkedItem> marked = new ArrayList<>();
		for (Object item : this.files) {
			if (item instanceof MarkedItem) {
				marked.add((MarkedItem) item);
			}
		}
		return marked;
	}

	@NotNull
	public RemoteInfo getStatus() { return this.status; }

	@Nullable
	public GitFlowConfig getBranch() { return this.branch; }
}
