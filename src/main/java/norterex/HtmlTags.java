/*
 * Declares the action ids for edit, search, syntax and view commands, plus the static helpers that
 * use them. The add methods put menu items with labels and key strokes into a MenuStructure. The
 * register methods bind action objects to the same ids in an ActionMap, so a menu item and its
 * behavior meet only through the shared ActionId constant. The replace flag gates the replace item
 * in addSearchItems and the replace action in registerSearchActions alike.
 */
package norterex;

import org.eclipse.swt.SWT;

public final class HtmlTags
{

	public static final ActionId undoAction = ActionId.of("edit-undo");
	public static final ActionId redoAction = ActionId.of("edit-redo");
	public static final ActionId cutAction = ActionId.of("edit-cut");
	public static final ActionId copyAction = ActionId.of("edit-copy");
	public static final ActionId pasteAction = ActionId.of("edit-paste");

	public static final ActionId setSyntaxAction = ActionId.of("set-syntax");
	public static final ActionId showLineNumbersAction = ActionId.of("show-line-numbers");

	public static final ActionId gotoLineAction = ActionId.of("goto-line");
	public static final ActionId findAction = ActionId.of("search-find");
	public static final ActionId findNextAction = ActionId.of("search-next");
	public static final ActionId findPreviousAction = ActionId.of("search-previous");
	public static final ActionId replaceAction = ActionId.of("search-replace");

	public static final ActionId rememberViewAction = ActionId.of("view-remember-as-default");
	public static final ActionId viewSettingsAction = ActionId.of("view-settings");

	public static void addCopyItem(MenuStructure menu, ShortcutRegistrar shortcuts)
	{
		// addEditItems calls this helper too, so copy gets the same key stroke in a copy-only menu
		// and in the full edit menu.
		int copyOptions = KeyModifiers.PRIMARY;
		menu.addItem(copyAction, UiTexts.copyLabel(), shortcuts).keyStrokeCodes(copyOptions, 'C');
	}

	public static void addEditItems(MenuStructure menu, ShortcutRegistrar shortcuts)
	{
		// KeyModifiers.PRIMARY is used for the edit strokes rather than a fixed modifier key.
		menu.addItem(undoAction, UiTexts.undoLabel(), shortcuts).keyStrokeCodes(KeyModifiers.PRIMARY, 'Z');

		int redoOptions = KeyModifiers.PRIMARY | SWT.SHIFT;
		// Same key as undo, with Shift added to the primary modifier.
		menu.addItem(redoAction, UiTexts.redoLabel(), shortcuts).keyStrokeCodes(redoOptions, 'Z');
		// Separates undo and redo from the clipboard items.
		menu.addSeparator();

		menu.addItem(cutAction, UiTexts.cutLabel(), shortcuts).keyStrokeCodes(KeyModifiers.PRIMARY, 'X');
		addCopyItem(menu, shortcuts);
		menu.addItem(pasteAction, UiTexts.pasteLabel(), shortcuts).keyStrokeCodes(KeyModifiers.PRIMARY, 'V');
	}

	public static void addSearchItems(MenuStructure menu, boolean replace, ShortcutRegistrar shortcuts)
	{
		menu.addItem(findAction, UiTexts.findButtonLabel(), shortcuts).keyStrokeCodes(KeyModifiers.PRIMARY, 'F');
		// Two strokes trigger find next: F3 with no modifier, or PRIMARY plus G.
		menu.addItem(findNextAction, UiTexts.findNextLabel(), shortcuts).keyStrokes(0, SWT.F3, KeyModifiers.PRIMARY, 'G');
		// Each shortcut pair for previous equals the pair for next, plus Shift.
		menu.addItem(findPreviousAction, UiTexts.findPreviousLabel(), shortcuts).keyStrokes(SWT.SHIFT, SWT.F3, KeyModifiers.PRIMARY | SWT.SHIFT, 'G');

		// The replace item is added only when replace is true.
		if (replace)
			menu.addItem(replaceAction, UiTexts.findAndReplaceButtonLabel(), shortcuts).keyStrokeCodes(KeyModifiers.PRIMARY, 'R');
	}

	public static void addGotoLineItem(MenuStructure menu, ShortcutRegistrar shortcuts)
	{
		// Unlike the other items, this one uses fixed modifiers: CTRL with G, or COMMAND with J.
		int gotoOptions = SWT.CTRL;
		int gotoOptions2 = SWT.COMMAND;
		menu.addItem(gotoLineAction, UiTexts.goToLineButtonLabel(), shortcuts).keyStrokes(gotoOptions, 'G', gotoOptions2, 'J');
	}

	public static void addSyntaxItems(MenuStructure menu, ShortcutRegistrar shortcuts)
	{
		menu.addItem(setSyntaxAction, SettingsLabels.getSyntaxLanguageLabel(), shortcuts);
		menu.addItem(showLineNumbersAction, SettingsLabels.getShowLineNumbersLabel(), shortcuts);
	}

	public static void addViewItems(MenuStructure menu, ShortcutRegistrar shortcuts)
	{
		menu.addItem(viewSettingsAction, SettingsLabels.getLocalizedSettingsTitle(), shortcuts);
		menu.addItem(rememberViewAction, SettingsLabels.getRememberAsDefaultLabel(), shortcuts);
	}

	public static void registerSearchActions(EditorGroup editorGroup, boolean replace, SearchStateProvider searchStateProvider, DialogParent dialogParent, ActionMap actionMap, ActionDecorator actionDecorator)
	{
		// One RepeatableSearchAction serves find, and its forward and backward tasks serve next
		// and previous, so all three work from the same object.
		RepeatableSearchAction search = new RepeatableSearchAction(editorGroup, searchStateProvider, dialogParent);
		actionMap.register(findAction, search, actionDecorator);
		actionMap.register(findNextAction, search.getForwardTask(), actionDecorator);
		actionMap.register(findPreviousAction, search.getBackwardTask(), actionDecorator);

		if (replace)
			actionMap.register(replaceAction, new ApplyCharacterAction(editorGroup, searchStateProvider, dialogParent), actionDecorator);
	}

	public static void registerViewActions(EditorGroup editorGroup, EditorSettings editorSettings, boolean showLineNumbers, DialogParent dialogParent, UiAction settingsAction, ActionMap actionMap, ActionDecorator actionDecorator)
	{
		// The line-numbers toggle is bound only when showLineNumbers is true, as a
		// BooleanCheckItem over editorSettings.getLineNumbersFlag.
		if (showLineNumbers)
			actionMap.register(showLineNumbersAction, new BooleanCheckItem(editorGroup, editorSettings.getLineNumbersFlag()), actionDecorator);

		// The syntax action is always bound, to a LoadTask.
		actionMap.register(setSyntaxAction, new LoadTask(editorGroup, dialogParent), actionDecorator);
		// The settings action is supplied by the caller, not created here.
		actionMap.register(viewSettingsAction, settingsAction, actionDecorator);
	}

}
