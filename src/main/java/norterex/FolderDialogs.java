package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * Folder dialogs.
 */
public final class FolderDialogs {

  /**
   * Offers known repository directories themselves (not their parents). The given file is shown
   * preselected, or nothing when it is null.
   */
  public static DirectoryField createFolderDialogForFile(String title, @Nullable File initial, ClientContext repositories, String lastDir, RepositoryDetector2 doer, DialogParent parent, Composite composite) {
    final DirectoryField dialog = DirectoryField.createCombo(
        title,
        true,
        lastDir,
        parent,
        new FilterFactory(doer),
        composite
    );
    final String initialText = initial != null ? dialog.pathConverter.toPath(initial) : "";
    final List folders = collectFolders(repositories, false);
    ((TagNameField) dialog.getField()).setItems(folders, initialText);

    return dialog;
  }

  /**
   * Creates a folder field which offers the parent folders of the known repositories.
   *
   * @param message Text to show in dialog.
   * @param initialDirectory Initially shown directory
   * @param repositories Repositories whose parent folders are offered
   */
  public static DirectoryField createFolderDialog(String message, String initialDirectory, ClientContext repositories, DialogParent parent, Composite composite) {
    // Offers parent folders of the known repositories, starting with an empty selection.
    final DirectoryField field = DirectoryField.createCombo(
        message,
        true,
        initialDirectory,
        parent,
        composite
    );

    final List folders = collectFolders(repositories, true);
    ((TagNameField) field.getField()).setItems(folders, "");

    return field;
  }

  /**
   * @param parents If should return parents of repositories or repositories directly.
   * @return sorted absolute paths
   */
  private static List collectFolders(ClientContext manager, boolean parents) {
    // The set removes duplicates, so repositories under the same parent add that parent only once.
    final Set<File> folders = new HashSet<>();

    for (Repository repository : (Set<Repository>) manager.getRepositories()) {
      File dir = repository.getAbsoluteDirectory();
      if (parents) {
        dir = dir.getParentFile();
        // A repository at a file-system root has no parent and is skipped.
        if (dir == null) {
          continue;
        }
      }
      folders.add(dir);
    }

    final List<String> result = new ArrayList<>(folders.size());
    for (final File folder : folders) {
      result.add(folder.getAbsolutePath());
    }

    // sort strings
    result.sort(Comparisons.comparator);
    return result;
  }

}
