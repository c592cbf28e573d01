/*
 * Find-and-replace dialog over one EditorPane, seeded from the shared SearchReplaceState and the
 * editor selection. editorChanged and openShell keep the three action buttons enabled only while
 * the input is usable. The find jobs and ReplaceAllJob call back into createSearcher and
 * performSearch, and the resulting TextSearcher is cached in searchResult; TextSearcher also
 * clears that holder when nothing is found. createSearcher writes history and option choices back
 * to the shared state.
 */
package norterex;

import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FindReplaceDialog extends FormDialog implements EditorListener {
	/**
	 * Holds the current TextSearcher or null; while it is null, the next replace press only builds
	 * a searcher and searches, without replacing.
	 */
	final ValueHolder2 searchResult= new ValueHolder2();
	/**
	 * Initial state of the replace checkbox, used only when the editor is in CHARACTERS selection
	 * mode.
	 */
	private final boolean wholeWord;
	private final EditorPane editor;
	private final UiAction findNextAction;
	private final UiAction findPreviousAction;
	private final UiAction replaceAllAction;
	private final SearchReplaceState options;
	/**
	 * Taken from the host's search limit and passed with every history entry added to the shared
	 * state.
	 */
	private final int optionFlags;

	private TagNameField findField;
	private CheckboxField optionCheck;
	private TagNameField replaceField;
	private CheckboxField caseCheck;
	private CheckboxField regexCheck;

	public FindReplaceDialog(boolean wholeWord, @NotNull EditorPane editor, @NotNull SearchStateProvider host, @NotNull DialogParent owner){
		super(2160, owner);
		this.wholeWord= wholeWord;
		this.editor= editor;
		this.options= host.getSearchState();
		this.optionFlags= host.getSearchLimit();

		this.findNextAction= new FindNextJob(this, UiTexts.findBackLabel(), editor);
		this.findPreviousAction= new FindPreviousJob(this, UiTexts.findForwardLabel(), editor);
		this.replaceAllAction= new ReplaceAllJob(this, UiTexts.replaceLabel());
		setTitle(UiTexts.findAndReplaceLabel());
	}

	@Override
	protected void populate(@NotNull ButtonBar bar){
		Button nextButton= bar.addButton(this.findNextAction, ButtonRole.AFFIRMATION);
		Button prevButton= bar.addButton(this.findPreviousAction, ButtonRole.AFFIRMATION);
		Button replaceAllButton= bar.addButton(this.replaceAllAction, ButtonRole.AFFIRMATION);
		bar.addButton(new OptionAction(this, DialogStrings.getClose(), -1), ButtonRole.CANCEL);
		// The default button is the one for findPreviousAction, not the first button added.
		setDefaultButton(prevButton);
		this.layout.addButton(nextButton);
		this.layout.addButton(prevButton);
		this.layout.addButton(replaceAllButton);
	}

	@Override
	public void editorChanged(@NotNull CheckableEditor field){
		// New find text makes any cached searcher stale, so it is dropped; toggling the replace
		// checkbox only changes which buttons are enabled.
		if (field == this.findField) {
			openShell();
			this.searchResult.setValue(null);
		} else if (field == this.optionCheck) {
			openShell();
		}
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent){
		Composite area= WidgetFactory.createOutlinedComposite(parent);
		this.findField= createTextField(UiTexts.textToFind(), area);
		this.findField.focus();
		this.optionCheck= new CheckboxField(LabelFactory.withColon(UiTexts.replaceWithLabel()), area);
		this.replaceField= createTextField(null, area);
		// Replacing is offered only in CHARACTERS selection mode; otherwise both the checkbox and
		// the replace field stay disabled.
		if (this.editor.getDetails() == SelectionMode.CHARACTERS) {
			this.optionCheck.setChecked(this.wholeWord);
		} else {
			this.optionCheck.setEnabled(false);
			this.replaceField.setEnabled(false);
		}

		// Must run before the case and regex checkboxes are read below, because this call is what
		// assigns those fields.
		GridLayoutHelper checkLayout= createOptionsRow(area);

		boolean isRegexp= this.options.isRegularExpression();
		this.caseCheck.setChecked(this.options.isCaseSensitive());
		this.regexCheck.setChecked(isRegexp);

		String defaultFind= null;
		String defaultReplace= null;
		String selection= this.editor.getSelectionText();
		// The selection seeds the find field only in literal mode, using its first non-empty line:
		// for a selection "\n\nfoo\nbar" the find default is "foo" and the replace default is
		// empty.
		if (selection != null && !isRegexp) {
			StringTokenizer tokenizer= new StringTokenizer(selection, "\n", false);
			while (tokenizer.hasMoreTokens()) {
				String firstLine= tokenizer.nextToken();
				if (firstLine.length() != 0) {
					defaultFind= firstLine;
					defaultReplace= ""; //$NON-NLS-1$
					break;
				}
			}
		}
		this.findField.setItems(this.options.getPreviousSearches(), defaultFind);
		this.replaceField.setItems(this.options.getPreviousReplaces(), defaultReplace);

		// Sets the initial button state from the seeded values before the listeners are attached.
		openShell();
		this.findField.addListener(this);
		this.optionCheck.addListener(this);

		this.findField.applyStyle(this.layout);
		this.optionCheck.applyStyle(this.layout);
		this.caseCheck.applyStyle(this.layout);
		this.regexCheck.applyStyle(this.layout);

		GridLayoutHelper layout= GridLayoutHelper.createGrid(area);
		layout.addColumnScaled();
		layout.addColumnPadding();
		layout.addColumnGrow();
		layout.addRowFixed();
		layout.addColumnFixed();
		layout.addRowFixed();
		layout.addSectionGapRow();
		layout.addRowFixed();

		layout.placeItem(this.findField, 0, 0);
		layout.placeEntry(this.optionCheck, 2, 0);
		layout.place(this.replaceField.getControl(), 2, 2);
		layout.placeGridSpan(checkLayout, 4, 0, 1, 3);
		return area;
	}

	@Nullable
	public TextSearcher getSearcher(){
		return (TextSearcher) this.searchResult.getValue();
	}

	private TagNameField createTextField(@Nullable String defaultValue, @NotNull Composite parent){
		TagNameField field= new TagNameField(defaultValue, parent);
		field.setDefaultValue(null);
		// Lets the drop-down show up to 30 history entries.
		field.setVisibleItemCount(30);
		return field;
	}

	private GridLayoutHelper createOptionsRow(@NotNull Composite parent){
		this.caseCheck= new CheckboxField(UiTexts.caseSensitiveLabel(), parent);
		this.regexCheck= new CheckboxField(UiTexts.regexSearchLabel(), parent);

		GridLayoutHelper checkLayout= new GridLayoutHelper(parent);
		checkLayout.addColumnScaled();
		// The case checkbox goes in the first fixed row and the regex checkbox in the second, both
		// in column 0.
		int row= checkLayout.addRowFixed();
		checkLayout.placeEntry(this.caseCheck, row, 0);
		checkLayout.addColumnFixed();
		row= checkLayout.addRowFixed();
		checkLayout.placeEntry(this.regexCheck, row, 0);
		return checkLayout;
	}

	/**
	 * Find buttons need usable find text; replace all also needs the replace checkbox checked.
	 */
	private void openShell(){
		boolean isEditable= getLog();
		this.findNextAction.setEnabledByUser(isEditable);
		this.findPreviousAction.setEnabledByUser(isEditable);
		this.replaceAllAction.setEnabledByUser(isEditable && this.optionCheck.isChecked());
	}

	/**
	 * Returns false when the find field has no text or, in regex mode, when the text does not
	 * compile with the current case setting. For example "a(" is rejected with regex checked but
	 * accepted as a literal.
	 */
	private boolean getLog(){
		String pattern= this.findField.getTextOrNull();
		if (pattern == null) {
			return false;
		}
		if (this.regexCheck.isChecked()) {
			boolean caseSensitive= this.caseCheck.isChecked();
			try {
				compile(pattern, caseSensitive);
			} catch (PatternSyntaxException syntaxException) {
				return false;
			}
		}
		return true;
	}

	@Nullable
	final TextSearcher createSearcher(){
		// Needs find text; the buttons that lead here are enabled only when getLog found a
		// non-null text.
		String pattern= Assertions.checkNotNull(this.findField.getTextOrNull());

		boolean targetCase= this.caseCheck.isChecked();
		boolean isRegexp= this.regexCheck.isChecked();
		String replacement= this.replaceField.getTextOrNull();

		// History and options are stored before the searcher is built, so they are kept even when
		// the regex fails and null is returned.
		this.options.addPreviousReplace(replacement, this.optionFlags);
		this.options.addPreviousSearch(pattern, this.optionFlags);
		this.options.setCaseSensitive(targetCase);
		this.options.setRegularExpression(isRegexp);

		if (!isRegexp) {
			return new LiteralSearcher(pattern, targetCase, getOwner());
		}

		Pattern result;
		try {
			result= compile(pattern, targetCase);
		} catch (PatternSyntaxException exception) {
			return null;
		}

		return new RegexSearcher(result, getOwner());
	}

	/**
	 * With a cached searcher, the selection is replaced by the searcher's expansion of the replace
	 * text and then findPrevious seeks the next match. Without one, the press only builds a
	 * searcher and searches.
	 */
	final void performSearch(){
		String replacement;
		TextSearcher searcher= (TextSearcher) this.searchResult.getValue();
		if (searcher != null) {
			Point selection= this.editor.getValue();
			int start= Math.min(selection.x, selection.y);
			int length= Math.abs(selection.x - selection.y);
			int from= this.editor.getCharCount();
			replacement= this.replaceField.getTextOrNull();
			this.options.addPreviousReplace(replacement, this.optionFlags);
			String replacement2= searcher.replacement(replacement);
			this.editor.setText(replacement2);
			int to= this.editor.getCharCount();
			// The selection end moves by the change in character count. Example: selection 10..13
			// in 100 characters, replaced by five characters, gives 102 characters and selection
			// 10..15.
			this.editor.setSelectionRange(start, start + length + to - from);
		} else {
			searcher= createSearcher();
			this.searchResult.setValue(searcher);
		}
		if (searcher != null) {
			searcher.findPrevious(this.editor, this.searchResult);
		}
	}

	@NotNull
	private static Pattern compile(String regex, boolean caseSensitive){
		// flag 2 is Pattern.CASE_INSENSITIVE
		Pattern pattern= Pattern.compile(regex, caseSensitive ? 0 : 2);
		return pattern;
	}
}
