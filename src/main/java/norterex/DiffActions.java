package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Action ids of the compare and merge windows plus helpers that add their menu items, toolbar
 * entries and actions: the diff navigation, taking blocks from one side to the other and the
 * whitespace and case options of the line comparison.
 */
public final class DiffActions
{

	/**
	 * These id strings are the keys that link menu items to registered actions, so both sides must
	 * use the same constant.
	 */
	public static final ActionId previousDiffAction = ActionId.of("diff-previous");
	public static final ActionId nextDiffAction = ActionId.of("diff-next");

	public static final ActionId takeLeftAction = ActionId.of("take-left");
	public static final ActionId takeRightAction = ActionId.of("take-right");
	public static final ActionId takeLeftRightAction = ActionId.of("take-left-right");
	public static final ActionId takeRightLeftAction = ActionId.of("take-right-left");

	public static final ActionId ignoreNoWhitespaceAction = ActionId.of("whitespace-ignore-none");
	public static final ActionId ignoreLeadingTrailingWhitespaceAction = ActionId.of("whitespace-ignore-leading-trailing");
	public static final ActionId ignoreAllWhitespaceAction = ActionId.of("whitespace-ignore-all");
	public static final ActionId ignoreCaseAction = ActionId.of("ignore-case");

	private DiffActions()
	{
	}

	/**
	 * Builds the Edit menu of a compare window: the edit and search items, then taking a block
	 * from one side to the other.
	 */
	@NotNull
	public static MenuStructure createDiffToolbar(@NotNull String title, boolean replace, @NotNull ShortcutRegistrar shortcuts)
	{
		MenuStructure menu = new MenuStructure(title);
		HtmlTags.addEditItems(menu, shortcuts);
		menu.addSeparator();
		HtmlTags.addSearchItems(menu, replace, shortcuts);
		menu.addSeparator();
		// Take left and take right share the modifier and differ in the key code only.
		menu.addItem(takeLeftAction, UiTexts.takeLeftBlockLabel(), shortcuts).keyStrokeCodes(Platform2.isMac() ? SWT.COMMAND | SWT.CTRL : SWT.ALT, SWT.ARROW_RIGHT).iconWithTooltip(CompareImages.getTakeLeftImage(), UiTexts.takeLeftLabel(), UiTexts.takeLeftTooltip());
		menu.addItem(takeRightAction, UiTexts.takeRightBlockLabel(), shortcuts).keyStrokeCodes(Platform2.isMac() ? SWT.COMMAND | SWT.CTRL : SWT.ALT, SWT.ARROW_LEFT).iconWithTooltip(CompareImages.getTakeRightImage(), UiTexts.takeRightLabel(), UiTexts.takeRightTooltip());
		return menu;
	}

	/**
	 * Builds the Go To menu of a compare window: the diff navigation, then the go-to-line item.
	 */
	@NotNull
	public static MenuStructure createMovementToolbar(@NotNull String title, @NotNull ShortcutRegistrar shortcuts)
	{
		MenuStructure menu = new MenuStructure(title);
		ComparePreview.bindKeys(menu, shortcuts);
		menu.addSeparator();
		HtmlTags.addGotoLineItem(menu, shortcuts);
		return menu;
	}

	/**
	 * Adds the View menu items of a compare window below its refresh item: the line comparison
	 * options, the syntax items and the view settings.
	 */
	public static void addViewActions(@NotNull MenuStructure menu, @NotNull ShortcutRegistrar shortcuts)
	{
		addWhitespaceItems(menu, shortcuts);
		menu.addSeparator();
		addTextViewItems(menu, shortcuts);
	}

	/**
	 * Adds the items of the text view that {@link #bindBasicActions} registers: syntax and line
	 * numbers, then the view settings.
	 */
	public static void addTextViewItems(@NotNull MenuStructure menu, @NotNull ShortcutRegistrar shortcuts)
	{
		HtmlTags.addSyntaxItems(menu, shortcuts);
		menu.addSeparator();
		HtmlTags.addViewItems(menu, shortcuts);
	}

	/**
	 * Adds the whitespace modes, one of which is selected at a time, and the ignore-case option.
	 * {@link #bindWhitespaceAndCase} registers the matching actions.
	 */
	public static void addWhitespaceItems(@NotNull MenuStructure menu, @NotNull ShortcutRegistrar shortcuts)
	{
		menu.addItem(ignoreNoWhitespaceAction, CompareOptionTexts.getIgnoreNoWhitespace(), shortcuts);
		menu.addItem(ignoreLeadingTrailingWhitespaceAction, CompareOptionTexts.getIgnoreLeadingTrailingWhitespace(), shortcuts);
		menu.addItem(ignoreAllWhitespaceAction, CompareOptionTexts.getIgnoreAllWhitespace(), shortcuts);
		menu.addSeparator();
		menu.addItem(ignoreCaseAction, CompareOptionTexts.getIgnoreCaseChange(), shortcuts);
	}

	/**
	 * Adds the previous and next diff buttons to a toolbar.
	 */
	public static void addDiffNavigation(@NotNull ToolBarStructure toolbar)
	{
		toolbar.addAction(previousDiffAction);
		toolbar.addAction(nextDiffAction);
	}

	/**
	 * Registers the actions of {@link #addWhitespaceItems}: they change the given settings and
	 * refresh the group.
	 */
	public static void bindWhitespaceAndCase(@NotNull EditorGroup group, @NotNull CompareEditorSettings settings, @NotNull ActionMap actionMap, @NotNull ActionDecorator decorator)
	{
		ModeHolder whitespace = settings.getWhitespaceSettings();
		actionMap.register(ignoreNoWhitespaceAction, new WhitespaceModeItem(group, whitespace, IgnoreMode.NONE), decorator);
		actionMap.register(ignoreLeadingTrailingWhitespaceAction, new WhitespaceModeItem(group, whitespace, IgnoreMode.IGNORE_LEADING_AND_TRAILING), decorator);
		actionMap.register(ignoreAllWhitespaceAction, new WhitespaceModeItem(group, whitespace, IgnoreMode.IGNORE_ALL), decorator);
		actionMap.register(ignoreCaseAction, new BooleanCheckItem(group, settings.getIgnoreCaseOption()), decorator);
	}

	/**
	 * Registers the actions every compare view offers, also the project window's changes preview:
	 * syntax, line numbers and the view settings of the text.
	 */
	public static void bindBasicActions(@NotNull EditorGroup group, @NotNull CloneSession options, @NotNull DialogParent dialogParent, @NotNull ActionMap actionMap, @NotNull ActionDecorator decorator)
	{
		EditorSettings textSettings = ((CompareEditorSettings) options.getResult()).getTextSettings();
		HtmlTags.registerViewActions(group, textSettings, true, dialogParent, EditorSettingsPanel.create(group, textSettings, dialogParent), actionMap, decorator);
	}

	/**
	 * Registers the actions of a compare window's menus and toolbar on its merge view: the basic
	 * ones, editing, search and replace, taking blocks, the diff navigation and the line comparison
	 * options.
	 */
	public static void bindActions(@NotNull AbstractPanel view, @NotNull CloneSession options, @NotNull SearchStateProvider searchState, @NotNull DialogParent dialogParent, @NotNull ActionContext4 context, @NotNull Settings settings)
	{
		ActionMap actionMap = context.getActions();
		ActionDecorator decorator = context.getContext();
		bindBasicActions(view, options, dialogParent, actionMap, decorator);

		// Copy and go to line have items in the compare window's Edit and Go To menus only, not in
		// the project window's Changes menu, whose registry would refuse them.
		actionMap.register(HtmlTags.copyAction, new AcceptAllAction(view), decorator);
		actionMap.register(HtmlTags.gotoLineAction, new ReplaceAllAction(view, dialogParent), decorator);
		actionMap.register(HtmlTags.redoAction, new ConditionalAction(view), decorator);
		actionMap.register(HtmlTags.cutAction, new CharacterFilterAction(view), decorator);
		actionMap.register(HtmlTags.pasteAction, new CharactersOnlyAction(view), decorator);
		HtmlTags.registerSearchActions(view, true, searchState, dialogParent, actionMap, decorator);

		actionMap.register(takeLeftAction, new DiffPanelToggleAction(view, true), decorator);
		actionMap.register(takeRightAction, new DiffPanelToggleAction(view, false), decorator);

		// Previous and next diff share the view; next uses the inverted direction.
		actionMap.register(previousDiffAction, BooleanOptionItem.of(view), decorator);
		actionMap.register(nextDiffAction, BooleanOptionItem.ofInverted(view), decorator);

		bindWhitespaceAndCase(view, (CompareEditorSettings) options.getResult(), actionMap, decorator);
	}
}
