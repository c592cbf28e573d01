package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The saved layouts of the Mercurial views, the counterpart of the Git layouts in
 * {@link UiContext}.
 */
public interface SaveableState {

	@NotNull
	MainReviewSettings getHgProjectLayout();

	@NotNull
	MainReviewSettings getHgLogLayout();

	@NotNull
	HistoryModel2 getHgAnnotateLayoutSetting();

	@NotNull
	ViewOptions getHgViewFileFilter();

	@NotNull
	RangeLookup getStatusSource();

	/** The stored state of the views' panels. */
	@NotNull
	Settings getStore();
}
