/*
 * Makes sure the repository has a pull strategy before a pull continues. configureIfNeeded either
 * writes a default or calls the continuation at once; otherwise it shows this dialog, whose OK
 * button hands its rebase and remember choices to ApplyPullConfigTask, which saves them and then
 * runs the continuation.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class PullConfigDialog extends OptionDialog
{
    private RadioButtonField rebaseOption;
    private Button rememberButton;

    /**
     * Set only in onAffirmation, so they hold defaults until OK is pressed.
     */
    boolean rebase;
    boolean rememberAsDefault;

    /**
     * Must be called on the SWT thread. The continuation r runs only after a setting exists or has
     * been saved. If a config call fails, r is never run.
     */
    public static void configureIfNeeded(
        @NotNull final NorteRexConfig state, @NotNull GitRepoSnapshot repository, @NotNull DialogParent host, Runnable r)
    {
        UiThread.checkSwtThread();

        try
        {
            // Three outcomes: with an origin and a mode other than REBASE (including null), rebase
            // is written locally and saved. A non-null mode (REBASE with an origin, or any mode
            // without one) continues at once. Only a null mode without an origin reaches the
            // dialog.
            final MergeType option = state.getRebaseMode(null, null);
            if (repository.hasOrigin() && (option != MergeType.REBASE))
            {
                state.setPullRebase(true, ConfigScope.LOCAL);
                state.save();
                r.run();
                return;
            }
            else if (option != null)
            {
                r.run();
                return;
            }
        }
        catch (NorteRexException ex)
        {
            ErrorDialogs.showErrorLater(ex, false, host);
            return;
        }

        // The dialog object is passed to the task so that, after confirmation, the task can read
        // rebase and rememberAsDefault from it.
        PullConfigDialog dialog = new PullConfigDialog(host);
        dialog.show(new ApplyPullConfigTask(state, dialog, r, host));
    }

    private PullConfigDialog(@NotNull DialogParent host)
    {
        // SWT.SHEET | SWT.DIALOG_TRIM
        super(268437600, "Configure how to pull",
            "Specify whether to merge or rebase on Pull for the current repository.", null, host);

        setTitle("Configure Pull");
        affirmativeAction().setName("Configure");
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent)
    {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);
        SelectionGroup group = new SelectionGroup();

        rebaseOption = new RadioButtonField("Rebase", group, panel);
        RadioButtonField mergeOption = new RadioButtonField("Merge", group, panel);

        rebaseOption.applyStyle(layout);
        mergeOption.applyStyle(layout);

        // Rebase is preselected. Both radio buttons share one SelectionGroup, so merge starts
        // unselected.
        rebaseOption.onSelected();


        // The label wrap width is scaled for screen density. For example, a factor of 2 gives 800.
        int widthHint = 400 * DpiUtil.getDpiFactor(panel);

        GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
        layout.addColumnSpacing();
        layout.addColumnGrow();

        layout.addRowFixed();
        layout.addColumnFixed();
        layout.addRowFixed();
        layout.addSectionGapRow();
        layout.addRowFixed();
        layout.addColumnFixed();
        layout.addRowFixed();
        layout.addSectionGapRow();
        layout.addRowFixed();
        layout.addColumnFixed();
        layout.addRowFixed();

        // Each radio button spans two columns. Its wrapped explanation goes in column 1, after the
        // spacing column, which indents it under the button.
        layout.placeRefSpan(rebaseOption, 0, 0, 1, 2);
        layout.place(TextControls.createWrappedLabel("Rebasing gives a clean linear history and is recommended in general.",
                        UiThread.getEventQueue().getSmallFont(), widthHint, panel), 2, 1);

        layout.placeRefSpan(mergeOption, 4, 0, 1, 2);
        layout.place(TextControls.createWrappedLabel(
                "Merging produces additional 'merge'-commits and is not recommended. " +
                        "It might however be a convention of your repository (ask the maintainer to find out).",
                        UiThread.getEventQueue().getSmallFont(), widthHint, panel), 6, 1);

        return panel;
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar)
    {
        // The remember checkbox is added before the standard buttons are populated. It is also
        // registered with the dialog's layout.
        this.rememberButton = buttonBar.addCheckBox("Remember as default for other repositories");
        this.layout.addButton(rememberButton);
        super.populate(buttonBar);
    }

    @Override
    protected void onAffirmation()
    {
        // The widget states are copied before delegating, so the fields are filled by the time
        // super.onAffirmation runs.
        this.rebase = rebaseOption.isSelected();
        this.rememberAsDefault = rememberButton.getSelection();
        super.onAffirmation();
    }
}
