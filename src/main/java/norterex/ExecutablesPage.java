/*
 * Provides the Executables settings page where the user picks the Git and Mercurial executables.
 * load copies the current settings into the selector panel and remembers the original values.
 * applyChanges writes the panel's choices back into the same settings objects. verifyAndRun then
 * compares those settings with the originals and either runs the action at once or starts an
 * ExecutableVerifyTask in a progress dialog. load must come first, because both later methods use
 * the settings it stores.
 */
package norterex;

import java.io.File;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ExecutablesPage implements PageFactory {
  /**
   * The verification results read this selector's editors to attach their error messages to the
   * right field.
   */
  final ExecutablePathsPanel executableSelector = new ExecutablePathsPanel(true);
  final TaskContext dialog;
  private final int imageStyle;
  private final DialogParent context;
  private GitSettings2 settings;
  private HgExecutableSetting hgSettings;
  private File originalGitFile;
  private boolean originalGitFlag;
  private File originalHgFile;

  public ExecutablesPage(TaskContext dialog, int imageStyle, DialogParent context) {
    this.dialog = dialog;
    this.imageStyle = imageStyle;
    this.context = context;
  }

  public String getTitle() {
    return "Executables";
  }

  @NotNull
  public Control createControl(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Composite panel = WidgetFactory.createOutlinedComposite(parent);
      GridLayoutHelper updateContext = this.executableSelector.createPanel("Executables", this.context, null, panel);
      // The rows are fixed, gap, fixed, so the label lands in row 0, row 1 is spacing and the
      // selector panel goes in row 2.
      GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
      layout.addColumnGrow();
      layout.addRowFixed();
      layout.addSectionGapRow();
      layout.addRowFixed();
      layout.place(TextControls.createWrappedLabel("In order to use all " + AppLocations.getSecondaryPath() + " functionality, " + "you need to have command line Git or Mercurial installed on your system. " + "Provide here the full path to the installed 'git' or 'hg' executable.", UiThread.getEventQueue().getDefaultFont(), this.imageStyle, panel), 0, 0);
      layout.placeGrid(updateContext, 2, 0);
      if (panel != null) {
        return panel;
      } else {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
    }
  }

  public void setup(@NotNull MnemonicAssigner form) {
    if (form == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.executableSelector.setup(form);
    }
  }

  public void load(GitSettings2 gitSettings2, HgExecutableSetting hgSettings) {
    this.settings = gitSettings2;
    this.hgSettings = hgSettings;
    this.originalGitFile = gitSettings2.getGitExe();
    this.originalGitFlag = gitSettings2.isUseSystemGitFlow();
    this.originalHgFile = hgSettings.getExe();
    // The values recorded above are the baseline that verifyAndRun compares against.
    this.executableSelector.addGitPath(this.originalGitFile, gitSettings2.getRepositoryPaths());
    this.executableSelector.setSystemGitSelected(this.originalGitFlag);
    this.executableSelector.addHgPath(this.originalHgFile, hgSettings.getExeValues());
  }

  public boolean applyChanges() throws UserException {
    File git = this.executableSelector.getGitExecutable();
    File hg = this.executableSelector.getHgExecutable();
    // Either executable may be left empty, but not both.
    if (git == null && hg == null) {
      throw new UserException(this.executableSelector.getGitEditor(), "Please specify either the 'git' or 'hg' executable.", "You need to install the Git or Mercurial command line tools on your system to be able to " + "use " + AppLocations.getSecondaryPath() + ".");
    } else {
      this.settings.setGitExe(git);
      boolean systemFlow = this.executableSelector.isSystemGitEnabled();
      this.settings.setUseSystemGitFlow(systemFlow);
      this.hgSettings.setExe(hg);
      // Reports only a change of the system Git-Flow flag: an original false and a newly checked
      // option return true, while changed paths alone return false.
      return systemFlow != this.originalGitFlag;
    }
  }

  public void verifyAndRun(Runnable action, EdtHolder callback) {
    File git = this.settings.getGitExe();
    boolean useSystemGitFlow = this.settings.isUseSystemGitFlow();
    File hg = this.hgSettings.getExe();
    // Only executables that changed since loading need to be verified.
    boolean verifyGit = git != null && (!Objects.equals(git, this.originalGitFile) || useSystemGitFlow != this.originalGitFlag);
    boolean verifyHg = hg != null && !Objects.equals(hg, this.originalHgFile);
    if (!verifyGit && !verifyHg) {
      action.run();
    } else {
      // The task takes useSystemGitFlow in its verifyHg slot and verifyHg in its checkHg slot,
      // following its parameter order.
      ProgressDialog.showTaskWithHandler(new ExecutableVerifyTask(this, callback, verifyGit, git, useSystemGitFlow, verifyHg, hg, action), this.dialog, "Verifying executables", false, true, callback, this.context);
    }

  }
}
