/*
 * Editor window for one file: it shows the file's lines in an editor pane, puts an asterisk in the
 * title while changes are unsaved, and holds back close or exit until saving is settled. Frame
 * callbacks must run in order: createContent creates the pane and delegate, findResizableShell
 * builds the EditorModule from that delegate, and the later callbacks use the module. A static map
 * keyed by file keeps one window per file, so open activates an existing window instead of
 * creating another.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class EditorWindow extends ContentFrame implements UnsavedChangesListener {

	/**
	 * Filled in initShell, emptied in onDisposed, and looked up by open.
	 */
	private static final Map openEditors = new HashMap();

	private final EditorFile fileRef;
	private final EditorDependencies dependencies;
	private final String baseTitle;
	TextEditorPane editorPanel;
	private EditorDelegate documentView;
	private EditorModule editorModule;
	private UnsavedChangesController editorModel;

	public EditorWindow(EditorFile fileRef, List items, EditorDependencies dependencies) {
		super(dependencies.getFrameManager(), "editor");
		this.fileRef = fileRef;
		this.dependencies = dependencies;
		this.baseTitle = fileRef.file.getName() + " - [" + PathPrefixMap.toDisplayPath(fileRef.file.getParentFile()) + "] - Editor";
		// editorPanel and editorModel are used right after this call; they are assigned only in
		// createContent and findResizableShell, so those must have run by now.
		ensureInitialized();

		// One null color per line, so the color list has the same length as items.
		final List defaultColors = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			defaultColors.add(null);
		}

		editorPanel.setLines(items, true, defaultColors, null);
		editorModel.setSource(editorPanel, () ->
			LineList.of(editorPanel), fileRef, null);
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		final EditorGroupManager viewFactory = dependencies.getEditorGroupManager();

		ThemeColors2 colors = viewFactory.createWidget(parent.getDisplay());
		editorPanel = new EditorWindowPane(this, parent, new DefaultColorScheme(colors),
			viewFactory.getSettingsProvider(), colors, true, true, false);
		editorPanel.addLinesChangedListener(new LineCountListener(this));
		editorPanel.reapplyStyle();

		documentView = new EditorDelegate(editorPanel, viewFactory.getDiffState());
		documentView.setGroupName(fileRef.file.getName());
		viewFactory.addGroup(documentView);

		Composite container = editorPanel.getComposite();
		if (container == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return container;
	}

	@Override
	protected void findResizableShell(Shell parent) {
		editorModule = new EditorModule(this, documentView, dependencies, getRepository());
		editorModel = editorModule.getModel();

		// Adds copy, cut and paste from the module's actions to each line's context menu; the
		// actions are looked up again on each call of the decorator.
		editorPanel.addDecorator((LineDecorator) (line, lineNumber, menu, builder) -> {
			builder.addNonDefault(editorModule.requireActions().get(HtmlTags.copyAction));
			builder.addNonDefault(editorModule.requireActions().get(HtmlTags.cutAction));
			builder.addNonDefault(editorModule.requireActions().get(HtmlTags.pasteAction));
		});
	}

	@Override
	protected Control createButtonBar(@NotNull Shell parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		return editorModule.createControl(parent);
	}

	@Override
	protected void onCreate(@NotNull Shell parentShell) {
		if (parentShell == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		editorModule.applyState(this);
	}

	@Override
	protected void initShell(@NotNull Shell shell) {
		if (shell == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		updateTitle(false);
		super.initShell(shell);

		editorModule.attach();

		// Registered only after the shell is set up, so open can find and reuse this window.
		openEditors.put(fileRef.file, this);
	}

	@Override
	@NotNull
	protected CommandStatus getCloseRisk() {
		// A running save outranks unsaved changes: RUNNING_COMMAND first, else UNSAVED_CHANGES
		// when dirty, else OK.
		if (editorModel.isSaving()) {
			CommandStatus running = CommandStatus.RUNNING_COMMAND;
			if (running == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return running;
		} else {
			CommandStatus state = editorModel.isDirty() ? CommandStatus.UNSAVED_CHANGES : CommandStatus.OK;
			if (state == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return state;
		}
	}

	@Override
	protected void closeOrExit(final boolean exit) {
		// The superclass close or exit runs only when runWhenIdle lets the callback through.
		runWhenIdle(() -> EditorWindow.super.closeOrExit(exit));
	}

	@Override
	protected void onDisposed() {
		super.onDisposed();
		dependencies.getEditorGroupManager().removeGroup(documentView);
		editorModule.detach();

		openEditors.remove(fileRef.file);
	}

	@Override
	public void setDirty(boolean value) {
		updateTitle(value);
	}

	private void runWhenIdle(@NotNull Runnable callback) {
		if (callback == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// OK runs the callback at once; UNSAVED_CHANGES hands it to the save prompt; while a save
		// is running nothing is called, so the request is dropped.
		final CommandStatus risk = getCloseRisk();
		if (risk == CommandStatus.OK) {
			callback.run();
		} else if (risk == CommandStatus.UNSAVED_CHANGES) {
			editorModel.promptSave(callback);
		}
	}

	public static void open(EditorFile fileRef, ParsedDocument doc, EditorDependencies dependencies) {
		UiThread.checkSwtThread();

		final EditorWindow existing = (EditorWindow) openEditors.get(fileRef.file);
		if (existing != null) {
			existing.activate();
		} else {
			new EditorWindow(fileRef, doc.getElements(), dependencies).show();
		}
	}

	private void updateTitle(boolean dirty) {
		// For example a base title "a.txt - [/dir] - Editor" becomes "*a.txt - [/dir] - Editor"
		// when dirty.
		setTitle(dirty ? ('*' + baseTitle) : baseTitle);
		setModified(dirty);
	}

}
