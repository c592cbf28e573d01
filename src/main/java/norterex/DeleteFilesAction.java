package norterex;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * <i>Delete</i> menu action: after confirmation, deletes the selected files from the disk, moving
 * them to the trash where one is available.
 */
public final class DeleteFilesAction extends RepositoryAction {

	private final TaskContext taskContext;

	public DeleteFilesAction(ViewActionContext ctx, @NotNull TaskContext taskContext) {
		super(ctx);
		this.taskContext = taskContext;
	}

	@Override
	public boolean canExecute(@NotNull RepoView repoView) {
		return repoView.getSelection().hasItems();
	}

	@Override
	public void execute(@NotNull RepoView repoView) {
		Collection files = repoView.getSelection().getItemFiles();
		if (files.isEmpty()) {
			return;
		}
		boolean trash = TrashUtils.isAvailable();
		context.getTaskQueue().execute(new RepositoryGroupedTask(files) {
			/**
			 * Asks first, on the task's thread, as the blocking dialogs must not run on the SWT thread.
			 */
			@Override
			public EdtResult run(@NotNull Object factory, @NotNull OutputLineSink output, @NotNull PathChangeListener listener,
			                            @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
				if (!Dialogs.confirm(DeleteStrings.getName(), "Do you want to delete the selected " + (files.size() > 1 ? files.size() + " files" : "file") + "?",
						trash ? "The files are moved to the trash." : "The files are deleted permanently.", DeleteStrings.getName(), !trash, context.getDialogParent())) {
					return null;
				}
				return super.run(factory, output, listener, monitor, token);
			}

			@Override
			protected void executeGroup(List paths, ClientEnvironment environment, OutputLineSink commands,
			                            CollectionChangeListener notifier, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
				File[] targets = new File[paths.size()];
				for (int i = 0; i < targets.length; i++) {
					targets[i] = environment.getRepository().resolve((UnixPath) paths.get(i));
				}
				if (trash) {
					TrashUtils.moveToTrash(targets, taskContext);
				} else {
					try {
						for (File target : targets) {
							if (target.isDirectory()) {
								FileUtils2.deleteDirectory(target);
							} else {
								FileUtils2.deleteFile(target);
							}
						}
					} catch (java.io.IOException e) {
						throw new NorteRexException(e);
					}
				}
				notifier.notifyItemsChanged(paths, DepthLevel.INFINITY, false);
			}
		}, new BaseOutputSource(DeleteStrings.getName()));
	}
}
