/*
 * Attaches spell-check context menus to an editor's text widget and fills them. install registers
 * a listener that builds a new SpellCheckMenu for each request and shows it at the event point,
 * and that menu calls addSpellItems with the offset it resolved. addSpellItems adds replacements
 * and an add-to-dictionary action for a misspelling at the offset, plus a dictionary-choice
 * submenu when more than one dictionary is loaded.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

final class SpellMenuBuilder {

	public static void install(SpellCheckSupplier spellCheckHost, EditorAccess editor, DialogParent dialogHost) {
		StyledText styledText = editor.getTextWidget();
		Display display = styledText.getDisplay();
		styledText.addMenuDetectListener(event -> PopupMenus.showPopupMenu(new SpellCheckMenu(event, display, styledText, editor, spellCheckHost, dialogHost), new Point(event.x, event.y), styledText.getShell()));
	}

	static void addSpellItems(int offset, EditorAccess editor, SpellCheckSupplier spellCheckHost, MenuBuilder menu, DialogParent dialogHost) {
		MisspelledWord range = editor.errorAt(offset);
		SpellCheckSource source = spellCheckHost.supplySpellCheck();
		// Without a spell-check source nothing is added, not even the dictionary submenu.
		if (source == null) {
			return;
		}
		SpellChecker spellChecker = source.getDictionary();
		if (range != null) {
			StyledText styledText = editor.getTextWidget();
			// getTextRange takes a start and a length, so offset 10 with end 15 reads 5
			// characters.
			String value = styledText.getTextRange(range.getOffset(), range.getEnd() - range.getOffset());

			List suggestions = spellChecker.suggest(value);
			if (suggestions.size() > 0) {
				for (String item : (List<String>) suggestions) {
					// Each suggestion becomes its own action replacing the span from offset to
					// end.
					menu.addNonDefault(new ReplaceTextAction(styledText, range.getOffset(), range.getEnd(), item));
				}
			} else {
				menu.addLabel("No suggestion for '" + value + "'");
			}

			menu.refreshDirty();
			// The add action appears only when the checker reports availability, and afterwards it
			// rechecks the editor through the callback.
			if (spellChecker.isAvailable()) {
				menu.addNonDefault(new AddToDictionaryAction(spellChecker, editor::recheck, value, dialogHost));
			}
		}

		List dictionaries = spellChecker.getDictionaries();
		// The submenu needs two or more dictionaries; all its actions share one settings object
		// and recheck the editor after a change.
		if (dictionaries.size() > 1) {
			menu.refreshDirty();
			MenuBuilder submenu = menu.addSubmenu(SpellStrings.getDictionaryTitle());
			SpellCheckSettings session = spellChecker.getSettings();
			submenu.addNonDefault(new UseBestMatchingAction(session, editor::recheck));
			submenu.addNonDefault(new UseAllDictionariesAction(session, editor::recheck));
			submenu.refreshDirty();
			for (DictionaryEntry item : (List<DictionaryEntry>) dictionaries) {
				submenu.addNonDefault(new SelectDictionaryAction(item, session, editor::recheck));
			}
		}
	}
}
