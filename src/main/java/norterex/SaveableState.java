package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The saved layouts of the Mercurial views, the counterpart of the Git layouts in
 * {@link UiContext}.
 */
public interface SaveableState extends ServiceProvider2 {

	@NotNull
	MainReviewSettings getHgProjectLayout();

	@NotNull
	MainReviewSettings getHgLogLayout();

	@NotNull
	HistoryModel2 getHgAnnotateLayoutSetting();

	@NotNull
	ViewOptions getHgViewFileFilter();
}
