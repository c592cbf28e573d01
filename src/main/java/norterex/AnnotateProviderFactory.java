/*
 * Sets up the annotate content area and registers two item actions on it: an AnnotateCompareAction
 * for the compare command and a CommitFileFilter for the log command. Both actions work on the
 * repository root of the frame's revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AnnotateProviderFactory extends AnnotateContent
{

	public AnnotateProviderFactory(@NotNull GitAnnotateFrame context,
	                               @NotNull AnnotateSource source,
	                               @NotNull HistoryCommands commands,
	                               @NotNull KeyStrokeMapping keyStrokeMapping,
	                               @NotNull AnnotateSettings model,
	                               @NotNull AnnotateView view,
	                               @NotNull DetailsTable detailsTable,
	                               @NotNull EditorSettings editorSettings,
	                               @NotNull DialogParent dialogParent,
	                               @NotNull HistoryModel2 model2,
	                               @NotNull AnnotateColumns annotateColumns,
	                               @NotNull TaskScheduler taskScheduler,
	                               @NotNull EnvironmentFactory environmentFactory)
	{
		super(context, source, commands, keyStrokeMapping, model, view, detailsTable, editorSettings, dialogParent, model2, annotateColumns);
		// One task factory, built from the frame and dialog parent, is shared by both actions.
		ControlShellTask taskFactory = new ControlShellTask(context, dialogParent);
		// The source's repository indexes serve as the compare launcher, and the date format
		// settings come from its preferences.
		this.addItemAction(HistoryCommands.compareCommand,
				new AnnotateCompareAction(model, context.getRevision().getRoot(), taskFactory, taskScheduler, environmentFactory, source.getRepositoryIndexes(), source.getPreferences().getDateFormatSettings()));
		this.addItemAction(HistoryCommands.logCommand, new CommitFileFilter(model, context.getRevision().getRoot(), source, taskFactory));
	}

}
