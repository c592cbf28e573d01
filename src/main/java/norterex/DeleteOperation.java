package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The delete flow of the Mercurial view: after the user confirmed, deletes the selected files, or
 * the selected directory with everything in it, from the disk, moving them to the trash where one
 * is available. The subclass creates the command that runs {@link #deleteFiles} per repository.
 */
public abstract class DeleteOperation {
	@NotNull
	private final CommandHost commandHost;
	@NotNull
	private final DialogParent parent;

	protected DeleteOperation(@NotNull CommandHost commandHost, @NotNull DialogParent parent) {
		this.commandHost = commandHost;
		this.parent = parent;
	}

	/**
	 * The command that deletes the changesets; a directory is deleted only when recursive is set,
	 * and everything goes to the trash when moveToTrash is set.
	 */
	protected abstract CommandSource createOperation(Collection changesets, boolean recursive, boolean moveToTrash);

	/**
	 * Asks for confirmation and then deletes the given files or, when there are none, the given
	 * directory entry with its content.
	 */
	public void delete(@Nullable Collection files, @Nullable LocalChange directory) {
		final Collection changesets;
		final String question;
		if (files != null) {
			if (files.isEmpty()) {
				return;
			}
			changesets = files;
			question = "Do you want to delete the selected " + (files.size() > 1 ? files.size() + " files" : "file") + "?";
		} else {
			final Changeset changeset = Assertions.checkNotNull(directory).getStatus();
			changesets = Collections.singletonList(changeset);
			question = "Do you want to delete the directory '" + changeset.getFile().getAbsolutePath() + "'?";
		}

		final boolean trash = TrashUtils.isAvailable();
		if (!Dialogs.confirm(DeleteStrings.getName(), question,
				trash ? "The files are moved to the trash." : "The files are deleted permanently.", DeleteStrings.getName(), !trash, parent)) {
			return;
		}

		commandHost.execute(createOperation(changesets, files == null, trash), new BaseOutputSource(DeleteStrings.getName()));
	}

	/**
	 * Deletes the files of the changesets, which belong to one repository, and reports them as
	 * changed.
	 */
	public static void deleteFiles(List changesets, boolean recursive, boolean moveToTrash, RepositoryRoot repository,
			CollectionChangeListener listener, TaskContext context, ProgressMonitor monitor, CancelToken cancelToken,
			OutputLineSink output) throws NorteRexException {
		final File[] targets = new File[changesets.size()];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = ((Changeset) changesets.get(i)).getFile();
		}

		if (moveToTrash) {
			TrashUtils.moveToTrash(targets, context);
		} else {
			try {
				for (File target : targets) {
					if (!target.isDirectory()) {
						FileUtils2.deleteFile(target);
					} else if (recursive) {
						FileUtils2.deleteDirectory(target);
					}
				}
			} catch (IOException e) {
				throw new NorteRexException(e);
			}
		}

		listener.notifyItemsChanged(changesets, DepthLevel.INFINITY, false);
	}
}
