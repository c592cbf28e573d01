/*
 * Single wizard page where the user names the new submodule and confirms its source. A card panel
 * shows either a URL field, filled by updateUrl for Git or directory sources, or a layout
 * checkbox, filled by setSource for SVN layouts. The wizard calls one of these before it shows the
 * page, and createControl must have run first because both touch its widgets. checkEditor
 * validates the name, and also the URL while its card is visible. The getters are read by the
 * wizard's onFinish to build the command.
 */
package norterex;

import java.io.File;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmoduleConfigPage extends WizardPage implements EditorChecker
{
	private final Changeset repo;

	private final RemoteLocation url;

	private final ManagedSettings pageFactory;

	private TextInputField nameField;

	private CheckboxField urlChoice;

	private SettingField urlPanel;

	private Composite urlContainer;

	private Composite bodyComposite;

	private CardPanel layoutPanel;

	private SvnRepositoryLayout selectedBranch;

	public SubmoduleConfigPage( @NotNull Changeset repo, @Nullable RemoteLocation url, @NotNull SubmoduleAddWizard wizard, @NotNull ManagedSettings pageFactory )
	{
		super( "Configuration", wizard );
		this.repo = repo;
		this.url = url;
		this.pageFactory = pageFactory;
	}

	@Override
	@SneakyThrows
	public void checkEditor( @NotNull CheckableEditor editor )
	{
		// The name must be non-empty, a valid path and a single segment, and must not already
		// exist inside the parent work tree.
		if( editor == nameField )
		{
			final String name = nameField.getRequiredText();
			if( name.length() == 0 )
			{
				throw new ValidationException2();
			}

			if( UnixPath.isValid( name ) == false )
			{
				throw new ValidationException2( "Please enter a valid name. The submodule will be created with the specified name within the selected directory." );
			}
			final UnixPath path = UnixPath.fromString( name );
			// Only a single segment passes: for 'a/b' the parent is 'a', which is not the root, so
			// it is rejected, and a root path fails on isRoot.
			if( path.isRoot() || path.requireParent().isRoot() == false )
			{
				throw new ValidationException2( "Please enter a simple name, no path. The submodule will be created with the specified name within the selected directory." );
			}

			// Existence is checked on disk under the parent repository's directory, the same check
			// SubmoduleLinkCommand repeats at run time.
			final File file = new File( repo.getFile(), name );
			if( file.exists() )
			{
				throw new ValidationException2( "Directory '" + file + "' already exists." );
			}
		}
		else if( editor == urlPanel )
		{
			// The URL is required only while the remote card is shown; for SVN layouts the hidden
			// field is not validated.
			if( urlContainer.isVisible() )
			{
				if( urlPanel.getValue() == null )
				{
					throw new ValidationException2( "Please select a valid URL which will be used to register the submodule in relevant git-files." );
				}
			}
		}
	}

	@Override
	public String getDescription()
	{
		return "Configure the submodule to create.";
	}

	@Override
	@NotNull public Control createControl( @NotNull Composite composite )
	{
		final Composite panel = WidgetFactory.createOutlinedComposite( composite );

		// Both grids add their first column with this group, so the name and URL rows share it.
		final ItemGroup group = new ItemGroup();
		{
			nameField = TextEntryField.createSingleLine( SubmoduleLabels.getNameText(), panel );
		}

		{
			// The card panel holds the remote card and the repository card; updateUrl and
			// setSource switch between them.
			layoutPanel = new CardPanel( panel );

			// Remote
			urlContainer = WidgetFactory.createOutlinedComposite( layoutPanel );
			{
				urlPanel = new SettingField( SubmoduleTexts.urlLabel(), urlContainer );

				final GridLayoutHelper grid = GridLayoutHelper.createGrid( urlPanel.getControl().getParent() );
				grid.addColumnScaled( 0, group );
				grid.addColumnPadding();
				grid.addColumnGrow();
				grid.addRowFixed();
				grid.placeItem( urlPanel, 0, 0 );
			}

			// Repository
			bodyComposite = WidgetFactory.createOutlinedComposite( layoutPanel );
			{
				urlChoice = new CheckboxField( CloneTexts.getTooltip(), bodyComposite );
				// The initial checkbox state comes from the stored standard-layout preference, but
				// setSource overwrites it.
				urlChoice.setChecked( this.pageFactory.isLastSvnUseStandardLayout() );

				final GridLayoutHelper bodyGrid = GridLayoutHelper.createGrid( bodyComposite );
				bodyGrid.addColumnScaled();
				bodyGrid.addRowFixed();
				bodyGrid.place( urlChoice.getControl(), 0, 0 );
			}
		}

		// Registration makes checkEditor run for the name and URL editors; the checkbox is not
		// registered.
		registerEditors( getEditorRegistry() );

		// Mnemonics are collected from all three editors before assign runs.
		final MnemonicAssigner assigner = MnemonicAssigner.create();
		this.nameField.applyStyle( assigner );
		this.urlPanel.applyStyle( assigner );
		this.urlChoice.applyStyle( assigner );
		assigner.assign();

		final GridLayoutHelper grid = GridLayoutHelper.createGrid( panel );
		{
			grid.addColumnScaled( 0, group );
			grid.addColumnPadding();
			grid.addColumnGrow();
			grid.addRowFixed();
			grid.addColumnFixed();
			grid.addRowScaled();
			grid.placeItem( nameField, 0, 0 );
			grid.placeSpan( layoutPanel, 2, 0, 1, 3 );
		}

		return panel;
	}

	public void updateUrl( @NotNull RemoteLocation location )
	{
		layoutPanel.showCard( urlContainer );

		// Candidates come from the chosen location and the parent's origin URL when there is one;
		// the drop-down is shown only when more than one candidate is offered.
		final List list = SubmoduleAddAction.candidateUrls( location.toString(), this.url != null ? this.url.toString() : null );
		urlPanel.setItems( list );
		urlPanel.setDropDownVisible( list.size() > 1 );

		nameField.setValue( RepositoryUtils.repositoryName( location ) );
	}

	public void setSource( @NotNull SvnRepositoryLayout selectedBranch )
	{
		this.selectedBranch = selectedBranch;
		layoutPanel.showCard( bodyComposite );

		// the choice is only offered when secondary refs exist
		final boolean hasSecondaryRefs = this.selectedBranch.getSecondaryRefs() != null;
		// With no secondary refs the checkbox is cleared and disabled, so getBranch and getUrl
		// fall back to the primary location and refs.
		urlChoice.setChecked( hasSecondaryRefs );
		urlChoice.setEnabled( hasSecondaryRefs );

		nameField.setValue( RepositoryUtils.repositoryName( selectedBranch ) );
	}

	public String getUrlText()
	{
		// The raw text is returned, not a selected value, so the wizard parses whatever the user
		// typed.
		return urlPanel.getText();
	}

	public String getName()
	{
		return nameField.getRequiredText();
	}

	public SvnLocation getBranch()
	{
		// Checked selects the secondary location and unchecked the primary one, while getRef
		// always returns the primary.
		return urlChoice.isChecked() ? selectedBranch.getSecondaryLocation() : selectedBranch.getLocation();
	}

	public BaseTree getUrl()
	{
		// Mirrors getBranch for the refs tree.
		return urlChoice.isChecked() ? selectedBranch.getSecondaryRefs() : selectedBranch.getRefs();
	}

	public SvnLocation getRef()
	{
		return selectedBranch.getLocation();
	}

	private void registerEditors( CheckingEditorRegistry registry )
	{
		registry.registerCheckingEditor( nameField, this );
		registry.registerCheckingEditor( urlPanel, this );
	}
}
