/*
 * Preferences page for the low-level properties. createControl builds a warning label above a card
 * panel that holds an info card with an accept-risk button and a filterable key/value table; the
 * button switches to the table card. The table and filter view exist only after createControl, so
 * setup and bindProperties must follow it. bindProperties takes a sorted snapshot from the
 * registry once and feeds it to the filter view, and collectChanges later asks the registry which
 * snapshot entries changed since then.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class LowLevelPropertiesPage implements PageFactory {

	/**
	 * Search box shared by the filter view and the accept-risk action, which focuses it.
	 */
	final SearchBox context= SearchBox.create();
 private final int wrapWidth;
 final DialogParent dialogParent;
	/**
	 * Null until bindProperties runs. PropertyTableDelegate returns it as the table's list, and
	 * collectChanges checks its entries.
	 */
	ObservableItemList snapshot;
	/**
	 * Assigned in createFilterPanel, so this field and filterView are null before createControl.
	 */
	RepositoryNode3 table;
	private SuggestionField filterView;

	public LowLevelPropertiesPage(int width, DialogParent aSettings) {
		this.wrapWidth= width;
		this.dialogParent= aSettings;
	}

	@Override // [PageFactory]
	public String getTitle() {
		return "Low-level Properties";
	}

 @Override
 @NotNull // [PageFactory]
 public Control createControl(@NotNull Composite parent) {
  if (parent == null) {
   throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
  }
		else {
			Composite content = WidgetFactory.createOutlinedComposite(parent);
			CardPanel contentSwitch= new CardPanel(content);
			Composite infoCard = WidgetFactory.createOutlinedComposite(contentSwitch);
			Composite fullCard = this.createFilterPanel(contentSwitch);
			GridLayoutHelper gridInfo= GridLayoutHelper.createGrid(infoCard);
			gridInfo.addColumnGrow();
			AcceptRiskAction cmd= new AcceptRiskAction(this, "I accept the risk!", contentSwitch, fullCard);
			gridInfo.placeWithFlags(ActionWidgets.createButton(cmd, infoCard), gridInfo.addRowFixed(), 0, true, true, false, false);
			GridLayoutHelper grid= GridLayoutHelper.createGrid(content);
			grid.addColumnGrow();
			// The label takes a fixed row, and the card panel below it takes a scaled row.
			grid.place(TextControls.createWrappedLabel("Changing these low-level properties can be " +
				"harmful to the stability or performance of " + AppLocations.getSecondaryPath()
					+ ". You should only continue if you are sure of what you are doing."
					+ " Changed properties with a trailing * need a restart to be applied.", 
					UiThread.getEventQueue().getSystemFont(), this.wrapWidth, content),
					grid.addRowFixed(),
				0
			);
			grid.addColumnFixed();
			grid.place(contentSwitch, grid.addRowScaled(), 0);
			if (content == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			else {
				return content;
			}
		}
	}

	@Override // [PageFactory]
	public void setup(@NotNull MnemonicAssigner assigner) {
		if (assigner == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// Relies on table having been set by createControl.
		this.table.forEachButton(assigner);
	}

	public void bindProperties(PropertyRegistry reg) {
		// May run only once per page; a second call fails this check.
		Assertions.check(this.snapshot == null);
		this.snapshot= reg.snapshot();
		this.filterView.setSuggestions(this.snapshot);
		// Whenever the snapshot list notifies, the current filter is re-run so the table reflects
		// the updated list.
		this.snapshot.addCallback(() -> {
			filterView.search(false);
		});
	}

	public void collectChanges(PropertyRegistry reg, boolean[] hasChanges, boolean[] appliedToSystem) {
		// Both arrays are out-parameters of which only index 0 is written; see
		// PropertyRegistry.collectChangeState.
		reg.collectChangeState(this.snapshot, hasChanges, appliedToSystem);
	}

 /**
  * Builds the table card: a filter box above a two-column key/value table, wired to the filter
  * view and the table node. Both the remove action and row activation go to
  * EditablePropertyFilter, and the insert and select actions are cleared.
  */
 private Composite createFilterPanel(@NotNull Composite container) {
  if (container == null) {
   throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
  }

			Composite content = WidgetFactory.createOutlinedComposite(container);
			Control searchControl = this.context.createControlWithDefaultWidth("Filter", true, content);
			AcceleratorTable table= new AcceleratorTable(false, content);
			table.setAutoPack(true);
		table.addColumn(new KeyLabelProvider(this, "Key"));
			table.addColumn(new ValueLabelProvider(this, "Value"));
			table.scrollTo(new Point(400, 100));
			table.enableTooltips((Integer)null);
		this.filterView = new FilteredPropertyTable(this, this.context, table, (Configurer)null);
			RepositoryNode3 node= new RepositoryNode3(table, new PropertyTableDelegate(this));
		this.table = node;
			this.table.setInsertAction((AbstractNodeBase)null);
			EditablePropertyFilter filter= new EditablePropertyFilter(this, this.table.getContext(), this.table);
			this.table.setRemoveAction(filter);
			table.addActivationHandler(filter);
			this.table.setSelectAction(null);

			// Only the debug flag chooses the layout. Without it, the table gets reset and
			// copy-key actions and a popup builder as cell styler, and no description pane.
			if (SystemProps.getBooleanProperty("debug.preferencesPropertiesPanel", false)) {
				// description is shown in a text area beside the table
				final StyledText stText= TextControls.createStyledText(content, UiThread.getEventQueue().getSystemFont());
				stText.setBackground(container.getBackground());

				GridLayoutHelper grid= GridLayoutHelper.createGrid(content);
				grid.addColumnGrow();
				grid.place(searchControl, grid.addRowFixed(), 0);
				grid.addColumnFixed();
				grid.place(table.getControl(), grid.addRowScaled(), 0);
				grid.addSectionGapRow();
				grid.place(stText, grid.addRowScaled(), 0);

				table.addSelectionListener((RowSelectionListener)() -> {
					Property prop= (Property)table.getSelectedRow();
					// A selection change that leaves no row selected keeps the previous text.
					if (prop == null) {
						return;
					}

					StyledTextBuilder b= new StyledTextBuilder();
				String desc= prop.getDescription();
					if (TextUtils.isNullOrEmpty(desc)) {
						b.setLinkData("No property description available.");
					}
					else {
						StyledTextBuilder.writeMarkup(desc, b);
					}

					b.applyTo(stText);
				});
			}
			else {
				// The reset action is registered on the table and, together with the filter and
				// the copy action, handed to PopupMenuBuilder.
				UiAction textEditor = this.createResetAction(this.table);
				table.registerAction(textEditor);
				UiAction displayEditor = this.createCopyKeyAction(this.table, table.getControl().getDisplay());
				PopupMenuBuilder pop= new PopupMenuBuilder(this, filter, textEditor, displayEditor);
				table.setCellStyler(pop);

				GridLayoutHelper grid= GridLayoutHelper.createGrid(content);
				grid.addColumnGrow();
				grid.place(searchControl, grid.addRowFixed(), 0);
				grid.addColumnFixed();
				grid.place(table.getControl(), grid.addRowScaled(), 0);
			}

			return content;
	}

 /**
  * Writes the description, or a placeholder when it is null or empty, then up to two extra
  * sections, each started with ensureTrailingNewlines(2). A changed property gets 'Non-default
  * value', plus the default for integer and string types. For example, an IntegerProperty with
  * default 5 set to 8 gets "Non-default value, default is '5'". A changed Property of any other
  * subclass throws RegistrationException.
  */
 static void appendDescription(@NotNull Property p
	 , @NotNull TextAttributes textAttr) {
		if (p == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (textAttr == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else {
			String desc= p.getDescription();
			if (TextUtils.isNullOrEmpty(desc)) {
				textAttr.setLinkData("No property description available.");
			} else {
				StyledTextBuilder.writeMarkup(desc, textAttr);
			}

			if (p.isChanged()) {
				textAttr.ensureTrailingNewlines(2);
				textAttr.setText("Non-default");
				textAttr.setLinkData(" value");
				if (!(p instanceof BooleanProperty)) {
					if (p instanceof IntegerProperty) {
						textAttr.setLinkData(", default is '");
						textAttr.setText(String.valueOf(((IntegerProperty) p).getDefaultValue()));
						textAttr.setLinkData("'");
					} else {
						if (!(p instanceof StringProperty)) {
							throw new RegistrationException();
						}

						textAttr.setLinkData(", default is '");
						textAttr.setText(((StringProperty) p).getDefaultValue());
						textAttr.setLinkData("'");
					}
				}
			}

			// Read-only comes from the registry's check that the prefixed key was already a system
			// property.
			if (p.isReadOnly()) {
				textAttr.ensureTrailingNewlines(2);
				textAttr.setText("Read-only");
				textAttr.setLinkData(", because it has been provided to NorteRex as VM option");
			}

		}
	}

 @NotNull
 private UiAction createResetAction(ActionBarBuilder node) {
			// Binds the reset action to the table node's context.
			ResetPropertiesAction cmd= new ResetPropertiesAction(this, node.getContext());
			ResetPropertiesAction textEditor = cmd;
			if (cmd == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return textEditor;
			}
		}

 @NotNull
 private UiAction createCopyKeyAction(ActionBarBuilder node, Display display) {
			// The copy-key action gets the table's Display.
			CopyKeyAction cmd= new CopyKeyAction(this, node.getContext(), display);
			CopyKeyAction displayEditor = cmd;
			if (cmd == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return displayEditor;
			}
		}
}
