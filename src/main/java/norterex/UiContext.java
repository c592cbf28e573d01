/*
 * UI settings context that adds to the layout provider the annotate wrapper, index editor frame,
 * project layout, file filter, managed settings and UI configuration.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface UiContext extends LayoutProvider, ServiceProvider2 {

	@NotNull
	HistoryModel2 getGitAnnotateLayoutSetting();

	@NotNull
	LayoutSettings getIndexEditorFrame();

	@NotNull
	MainReviewSettings getGitProjectLayout();

	@NotNull
	ViewOptions getGitViewFileFilter();

	@NotNull
	ManagedSettings getManagedSettings();

	@NotNull
	LayoutPreferences getDeepGitUiConfiguration();
}
