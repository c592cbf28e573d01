/*
 * A dialog that lets the user resolve an issue, choose the versions it is resolved in and pick a
 * resolution. create checks the arguments and decides from the resolutions whether a version table
 * is shown. createContent lays out a read-only summary, the optional table with matching versions
 * preselected, and a resolution selector when there is more than one choice. populate adds
 * Resolve, Don't Resolve and Cancel buttons. Table selection is copied into selectedVersions,
 * which getSelectedVersions returns.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ResolveIssueDialog extends OptionDialog
{
  @NotNull
  public static ResolveIssueDialog create(@NotNull String key, @NotNull String summary, @NotNull List versionChoices,
      @NotNull List currentVersions, @NotNull List resolutions, @NotNull WindowStateProvider windowState,
      @NotNull DialogParent parent)
  {
    if (key == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		if (summary == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}
		if (versionChoices == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		}
		if (currentVersions == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		}
		if (resolutions == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
		}
		if (windowState == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
		}
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"6"}));
		}
		// Versions are only offered when one of the resolutions has the value "5".
		boolean resolved = false;
    // The |= keeps scanning every element; an empty resolution list leaves resolved false, so no
    // version table is shown.
    for (Object item : resolutions) {
			FieldValue resolution = (FieldValue)item;
      resolved |= "5".equals(resolution.getId());
    }

    // The constructor's versionChoices receives create's currentVersions, but only when resolved
    // is true, and null otherwise. The constructor's currentVersions receives create's
    // versionChoices.
    ResolveIssueDialog dialog = new ResolveIssueDialog(key, summary, resolved ? currentVersions : null, versionChoices, resolutions, windowState, parent);
		if (dialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return dialog;
  }

  private ResolveIssueDialog(@NotNull String key, @NotNull String summary, @Nullable List versionChoices,
      @NotNull List currentVersions, @NotNull List resolutions,
      @NotNull WindowStateProvider windowState, @NotNull DialogParent parent)
  {
    // The description depends on whether a version list exists; with null it ends as "Select
    // whether to resolve this issue.".
    super(2160, "Resolve issue " + key, "Select whether to resolve this issue" +
        (versionChoices != null ? " and for which version to mark as resolved." : "."), parent);
    if (key == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		if (summary == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}
		if (currentVersions == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		}
		if (resolutions == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
		}
		if (windowState == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
		}
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"6"}));
		}
    // issueKey holds the summary text, and it is what the Summary field shows; the key itself only
    // appears in the title passed to super.
    this.issueKey = summary;
    this.versionChoices = versionChoices;
    this.currentVersions = currentVersions;
    this.resolutions = resolutions;
    // The Resolve action gets the resolution list, and the table registers it and refreshes
    // whether it is enabled on each selection change.
    resolveButton = new ResolveIssueAction(this, "Resolve", resolutions);
    dontResolveButton = new StepAction(this, "Don't Resolve");

    setTitle("Resolve JIRA Issue");
    setSettings("jira.resolve", 400, windowState);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite)
  {
    if (composite == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		Composite content = WidgetFactory.createOutlinedComposite(composite);

    ReadOnlyTextField summaryField = ReadOnlyTextField.createReadOnlyTextWithStyleAndValue("Summary", issueKey, content);
    summaryField.getTextControl().setSelection(0);

    if (versionChoices != null) {
      versionTable = new AcceleratorTable(false, content);
      versionTable.setHeaderVisible(false);
      versionTable.enableSingleColumn();
      versionTable.addColumn(new ValueTextProvider(this, ""));
      versionTable.setPreferredSize(MathUtil.clamp(3, versionChoices.size(), 7), 200);
      versionTable.registerAction(resolveButton);
      versionTable.setRows(versionChoices);
      // selectedVersions is set only by this listener, so it stays null until the table reports a
      // selection.
      versionTable.addSelectionListener(() -> {
				selectedVersions = versionTable.getSelectedRows();
				resolveButton.refreshEnabled();
			});

      // The table rows are preselected by comparing keys with the other list. For example, rows
      // with keys A, B and C against a list holding only B select just B. A key that appears twice
      // in the other list adds the row twice.
      List list = new ArrayList();
      for (Object item : versionChoices) {
				IssueInfo version = (IssueInfo)item;
        for (Object other : currentVersions) {
					IssueInfo currentVersion = (IssueInfo)other;
          if (version.getKey().equals(currentVersion.getKey())) {
						list.add(version);
					}
        }
      }
      versionTable.selectOnly(list);
    }

    // With one resolution, or none, there is no selector, and resolutionSelector stays null.
    resolutionSelector = resolutions.size() > 1 ? new TextLabelProvider(this, "Resolution", content) : null;
    if (resolutionSelector != null) {
			resolutionSelector.setItems(resolutions);
		}

    // The layout has one growing column. The summary and the selector take fixed rows, and the
    // version table gets the scaled row, so it takes any extra height.
    GridLayoutHelper layout = GridLayoutHelper.createGrid(content);
    layout.addColumnGrow();
    layout.placeGrid(GridLayoutHelper.gridFor(summaryField), layout.addRowFixed(), 0);

    if (versionTable != null) {
      layout.addColumnFixed();
      layout.place(versionTable.getControl(), layout.addRowScaled(), 0);
    }

    if (resolutionSelector != null) {
      layout.addColumnFixed();
      layout.placeGrid(GridLayoutHelper.gridFor(resolutionSelector.getWidget()), layout.addRowFixed(), 0);
    }

		if (content == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return content;
  }

  @Override
  protected void populate(@NotNull ButtonBar buttonBar)
  {
    if (buttonBar == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		// Both choices get the affirmation role, so either one ends the dialog as confirmed;
		// Resolve is made the default button.
		Button resolveControl = buttonBar.addButton(resolveButton, ButtonRole.AFFIRMATION);
    Button dontResolveControl = buttonBar.addButton(dontResolveButton, ButtonRole.AFFIRMATION);
    buttonBar.addButton(cancelAction(), ButtonRole.CANCEL);
    this.layout.addButton(resolveControl);
    this.layout.addButton(dontResolveControl);
    setDefaultButton(resolveControl);
  }

  @Nullable
  public List getSelectedVersions()
  {
    return selectedVersions;
  }

  @Nullable
  public FieldValue getSelectedResolution()
  {
    return selectedResolution;
  }

  private final List versionChoices;
  private final List currentVersions;
  private final List resolutions;
  private final String issueKey;

  /**
   * Package-private so that the table listener and ResolveIssueAction can reach it from outside
   * the private members.
   */
  List selectedVersions;
  FieldValue selectedResolution;

  private AcceleratorTable versionTable;
  ObjectListField resolutionSelector;
  private UiAction resolveButton;
  private UiAction dontResolveButton;
}
