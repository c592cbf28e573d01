/*
 * Loads branch-manager content into a browser view on the SWT thread. refresh either cancels
 * pending loads and clears the view when no ref is selected, or marks the view as loading and
 * submits a task built by the model. The task receives this presenter, whose update applies
 * content only while its root still matches the selection. setLoading and cancel let callers drive
 * the loading flag and cancellation.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the branch manager content for the current repository into the view.
 *
 */
public final class BranchManagerPresenter implements Disposable {
	private static final Logger2 LOG;
	private final AbstractBranchView model;
	private final BranchBrowser view;
	private final DiffExecutor loader;
	@NotNull
	private final List items;

	public BranchManagerPresenter(@NotNull AbstractBranchView document, @NotNull BranchBrowser view, @NotNull BranchViewContext view2) {
		if (document == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (view == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (view2 == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else {
			this.items = Collections.emptyList();
			this.model = document;
			this.view = view;
			this.loader = new DiffExecutorImpl(view2.getActions());
		}
	}

	@Override
	public boolean isDisposed() {
		return this.view.isDisposed();
	}

	public void refresh() {
		UiThread.checkSwtThread();
		RepositoryRoot repository;
		if ((repository = this.model.selectedRef()) == null) {
			this.loader.cancelAll();
			this.view.setContent((Object) null);
		} else {
			this.view.setFiltered(true);
			// The task receives the view's current content and this presenter.
			this.loader.submit(this.model.createTask(repository, this.view.getContent(), this));
		}

	}

	public void update(@NotNull RepositoryRoot repository, @Nullable Object content) {
		if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			UiThread.checkSwtThread();
			// Content for a root other than the current selection is only logged, so a slow load
			// for an earlier ref cannot overwrite the view after the selection has moved on.
			if (!DirectoryRepository.sameRoot(repository, this.model.selectedRef())) {
				LOG.debug("Ignoring obsolete content " + content);
			} else {
				this.view.setContent(content);
			}

		}
	}

	public void setLoading(boolean loading) {
		this.view.setFiltered(loading);
	}

	public void cancel() {
		this.loader.cancelAll();
	}

	static {
		LOG = LoggerFactory.getLogger("norterex.branchmanager");
	}
}
