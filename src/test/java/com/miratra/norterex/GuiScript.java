package com.miratra.norterex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Test helper: runs the program's main on this thread and plays a user's steps on its windows
 * from a second thread, one line of the script file (first argument) a step: {@code shell TITLE}
 * waits for a window, {@code press LABEL} presses a button, {@code check LABEL}/{@code uncheck
 * LABEL} sets a check box, {@code text N VALUE} fills the N-th text field, {@code see TEXT} waits
 * for a control, tree row or table row showing the text (in a cell the program paints, the text its
 * column paints), {@code menu MENU/ITEM} selects a menu item
 * of the active window, {@code select TEXT|TEXT...} selects the rows showing the texts in one tree
 * or table of the active window, {@code double TEXT} double-clicks such a row, {@code row N|N...} selects the rows
 * N (from 0) of the first custom-drawn table (commit list) of the active window, {@code popup
 * MENU/ITEM} selects an item of the focused control's context menu,
 * {@code styled N VALUE} fills the N-th styled text field (a message editor),
 * {@code radio LABEL} picks a radio button, {@code combo N VALUE} types into the N-th combo box,
 * {@code commit MESSAGE} selects the commit with that message in the program's commit list, {@code start ARGS} starts the program a second time and waits for it to end, {@code file
 * PATH TEXT} waits for a file to hold the text, {@code git DIR ARGS = OUTPUT} waits for git's output
 * in DIR, its lines joined by '|', to be OUTPUT, {@code expand TEXT} expands the tree row showing the text (a group's row also once it shows its count, "TEXT (N)"). Prints "SCRIPT DONE" and exits 0 when
 * all steps ran; exits 3 when a step times out or an "Internal Error" window shows.
 * {@code context ITEM} selects an item of the pop-up menu that the program opens for the focused control.
 * {@code windows N} waits for N windows to show.
 * {@code choose TOOLTIP/ITEM} presses the image button with the tooltip or text (also one of a custom-drawn tool bar) and selects an item of the
 * pop-up menu it opens; {@code pick TEXT} selects the first tree row whose text holds TEXT.
 * {@code write TEXT} puts the text into the first editable text editor (StyledText) and focuses it,
 * {@code caret TEXT} puts the focused editor's caret before the text, {@code keymenu ITEM} opens the
 * focused control's context menu as the keyboard does and selects the item.
 * {@code focus TEXT} focuses the first text editor (StyledText, read-only ones too) showing the text and puts its caret and the pointer before it.
 * {@code unseen TEXT} waits until no control, tree row or table row shows the text.
 * {@code background TEXT = R,G,B} waits for the text editor line showing the text to be painted on that colour.
 * {@code toolbar TEXT} waits for an item of the active window's custom-drawn tool bars to read the text.
 * {@code subject TEXT} selects the commit with that subject in a Git commit list (chooser or log).
 * {@code click TEXT} clicks the enabled item of the active window's custom-drawn tool bars that reads the text (or, an image item, has it as its tooltip).
 * {@code clipboard TEXT} waits for the clipboard to hold the text ('|' for a line break).
 * {@code search N ITEM} selects an item of the menu that the N-th search field's search icon opens.
 * {@code complete N TEXT} types TEXT key by key into the N-th combo box and takes the first completion offered (Enter).
 * {@code tick TEXT} clicks the check box of the first tree row whose text holds TEXT (a picker of refs).
 * {@code -Dguiscript.main=CLASS} plays the steps on another program's windows, such as the updater's.
 * {@code item N VALUE} picks the item VALUE from the N-th combo box's list.
 * {@code key N KEYS} presses the keys (such as ctrl+alt+g) in the N-th text field.
 * {@code font N SIZE} waits for the N-th styled text field (an editor) to show its text in SIZE points.
 * {@code type N TEXT} types the text key by key at the caret of the N-th editable text editor (StyledText).
 * {@code activate TEXT} brings the window in which a control shows the text to the front, as a click on it does.
 * {@code disabled MENU/ITEM} waits for the menu item of the active window to be disabled.
 * {@code drag N M} drags row N of the first custom-drawn table (commit list) onto its row M with the mouse; {@code drag N M LABEL}
 * presses row N on its branch label LABEL; {@code drag N|N2 M} selects the rows N and N2 first and drags them together.
 * {@code close} closes the active window as its close button does.
 * {@code sort TITLE} clicks the header of the active window's table column so titled; {@code order TEXT|TEXT...} waits for a
 * table to list its rows in that order (by their first cells; a journal and an hg log by their commits' messages); {@code selected TEXT|TEXT...}
 * the same for a table's selected rows.
 * {@code link TEXT} clicks the link reading the text in a text editor (a notification's), as the user's click does, until none shows.
 * {@code painted TEXT} waits for a custom-drawn table (commit list) to paint, from its top row on, a row whose message holds the text.
 * {@code rebuilt} waits for the commit list in which a commit step selected a row to show none of the rows it showed then (its rows built anew).
 */
public final class GuiScript {

	/** The custom-drawn table whose rows were selected last: a window without focus opens its context menu. */
	private static Control programTable;

	/** The commit list in which a commit step selected a row last, and the rows it showed then. */
	private static norterex.AbstractTable pickedTable;
	private static List<Object> pickedRows;
	/** The rows each commit list showed at the last try, and since when: a pick waits until they have stayed a second, as a refresh may still be applying them. */
	private static final Map<Object, List<Object>> shownRows = new IdentityHashMap<>();
	private static final Map<Object, Long> shownSince = new IdentityHashMap<>();

	/** The context menu the program showed last. */
	private static Menu[] shownPopup;

	public static void main(String[] args) throws Exception {
		List<String> steps = Files.readAllLines(Path.of(args[0]));
		Thread main = Thread.currentThread();
		Thread player = new Thread(() -> {
			try {
				for (String step : steps) {
					play(main, step);
				}
				System.out.println("SCRIPT DONE");
				System.exit(0);
			}
			catch (Throwable e) {
				e.printStackTrace(System.out);
				System.exit(3);
			}
		});
		player.setDaemon(true);
		player.start();
		Class.forName(System.getProperty("guiscript.main", NorteRex.class.getName())).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	private static void play(Thread main, String step) throws Exception {
		String[] verbAndArgument = step.split(" ", 2);
		if (verbAndArgument[0].equals("start")) {
			startSecond(verbAndArgument[1].split(" "));
			return;
		}
		if (verbAndArgument[0].equals("file")) {
			String[] fileAndText = verbAndArgument[1].split(" ", 2);
			Path file = Path.of(fileAndText[0]);
			for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end; Thread.sleep(300)) {
				try {
					if (Files.exists(file) && Files.readString(file).contains(fileAndText[1])) {
						return;
					}
				}
				catch (java.nio.file.NoSuchFileException e) {
					// The program replaces the file just now.
				}
			}
			throw new AssertionError(step);
		}
		if (verbAndArgument[0].equals("drag")) {
			String[] rows = verbAndArgument[1].split(" ");
			// The drop row is the one selected: the dragged row is pressed with no click first, as a user drags. Rows N|N2 are
			// selected and N pressed.
			play(main, "row " + (rows[0].contains("|") ? rows[0] : rows[1]));
			rows[0] = rows[0].split("\\|")[0];
			Display display = Display.findDisplay(main);
			org.eclipse.swt.graphics.Point[] ends = new org.eclipse.swt.graphics.Point[2];
			// drag N M LABEL presses row N on its ref label LABEL, once the label is painted.
			int[] x = {rows.length > 2 ? -1 : 20};
			for (long end = System.currentTimeMillis() + 90_000; x[0] < 0; Thread.sleep(300)) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError(step + ": no label " + rows[2]);
				}
				display.syncExec(() -> {
					norterex.RowKey row = (norterex.RowKey) programTable(programTable).getItem(Integer.parseInt(rows[0]));
					for (int left = programTable.getSize().x; left >= 0; left--) {
						for (Object part : row.getIndex().getRowParts(left)) {
							Object data = ((norterex.Renderer) part).getData();
							x[0] = data instanceof norterex.BranchListItem && ((norterex.BranchListItem) data).getName().equals(rows[2]) ? left + 4 : x[0];
						}
					}
				});
			}
			display.syncExec(() -> {
				norterex.AbstractTable table = programTable(programTable);
				for (int i = 0; i < 2; i++) {
					ends[i] = programTable.toDisplay(x[0], table.getItemY(Integer.parseInt(rows[i])) + table.getRowHeight() / 2);
				}
			});
			postMouse(display, SWT.MouseMove, ends[0].x, ends[0].y);
			postMouse(display, SWT.MouseDown, ends[0].x, ends[0].y);
			for (int y = ends[0].y; y != ends[1].y; y += Integer.signum(ends[1].y - y)) {
				Thread.sleep(20);
				postMouse(display, SWT.MouseMove, ends[0].x, y);
			}
			Thread.sleep(500);
			postMouse(display, SWT.MouseUp, ends[1].x, ends[1].y);
			return;
		}
		if (verbAndArgument[0].equals("git")) {
			String[] commandAndOutput = verbAndArgument[1].split(" = ", 2);
			List<String> command = new ArrayList<>(List.of("git", "-C"));
			command.addAll(Arrays.asList(commandAndOutput[0].split(" ")));
			String output = "";
			for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end; Thread.sleep(300)) {
				Process git = new ProcessBuilder(command).redirectErrorStream(true).start();
				output = new String(git.getInputStream().readAllBytes(), StandardCharsets.UTF_8).stripTrailing().replace("\n", "|");
				if (git.waitFor() == 0 && output.equals(commandAndOutput.length > 1 ? commandAndOutput[1] : "")) {
					return;
				}
			}
			throw new AssertionError(step + ": " + output);
		}
		long end = System.currentTimeMillis() + 90_000;
		String[] missing = {"no display"};
		while (System.currentTimeMillis() < end) {
			Thread.sleep(300);
			Display display = Display.findDisplay(main);
			if (display != null && !display.isDisposed()) {
				try {
					display.syncExec(() -> missing[0] = attempt(display, verbAndArgument[0], verbAndArgument.length > 1 ? verbAndArgument[1] : ""));
				}
				catch (NullPointerException e) {
					// The display is found while its constructor still runs.
					continue;
				}
				if (missing[0] == null) {
					return;
				}
				if (missing[0].startsWith("Internal Error")) {
					break;
				}
			}
		}
		throw new AssertionError(step + ": " + missing[0]);
	}

	/** Moves, presses or releases the first mouse button at the point of the screen, as the user's mouse does. */
	private static void postMouse(Display display, int type, int x, int y) {
		Event event = new Event();
		event.type = type;
		event.x = x;
		event.y = y;
		event.button = type == SWT.MouseMove ? 0 : 1;
		display.syncExec(() -> display.post(event));
	}

	/** {@code start ARGS}: the program started a second time, by the same user, must hand its request on and end. */
	private static void startSecond(String[] args) throws Exception {
		List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow(),
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"), NorteRex.class.getName()));
		command.addAll(Arrays.asList(args));
		Process second = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!second.waitFor(60, TimeUnit.SECONDS) || second.exitValue() != 0) {
			throw new AssertionError("second start " + Arrays.toString(args) + ": " + output);
		}
	}

	/** Tries a step once on the UI thread; answers null when done, else what is missing. */
	private static String attempt(Display display, String verb, String argument) {
		List<Control> controls = new ArrayList<>();
		Shell top = null;
		for (Shell shell : display.getShells()) {
			if (shell.isVisible()) {
				if (shell.getText().equals("Internal Error")) {
					return "Internal Error window";
				}
				if ((shell.getStyle() & SWT.NO_FOCUS) == 0) {
					// A pop-up that takes no focus (completion list, tooltip) is not the window steps act on.
					top = shell;
				}
				collect(shell, controls);
			}
		}
		if (display.getActiveShell() != null) {
			top = display.getActiveShell();
		}
		switch (verb) {
			case "shell":
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getText().contains(argument)) {
						return null;
					}
				}
				return "no window " + argument;
			case "see":
				for (Control control : controls) {
					if (shows(control, argument)) {
						return null;
					}
				}
				return "nothing shows " + argument;
			case "text": {
				String[] indexAndValue = argument.split(" ", 2);
				int index = Integer.parseInt(indexAndValue[0]);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof Text && control.isVisible() && index-- == 0) {
						((Text) control).setText(indexAndValue[1]);
						return null;
					}
				}
				return "no text field";
			}
			case "styled": {
				String[] indexAndValue = argument.split(" ", 2);
				int index = Integer.parseInt(indexAndValue[0]);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof org.eclipse.swt.custom.StyledText && control.isVisible() && index-- == 0) {
						((org.eclipse.swt.custom.StyledText) control).setText(indexAndValue[1]);
						return null;
					}
				}
				return "no styled text field";
			}
			case "combo": {
				String[] indexAndValue = argument.split(" ", 2);
				int index = Integer.parseInt(indexAndValue[0]);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof org.eclipse.swt.widgets.Combo && control.isVisible() && index-- == 0) {
						((org.eclipse.swt.widgets.Combo) control).setText(indexAndValue[1]);
						return null;
					}
				}
				return "no combo box";
			}
			case "key": {
				String[] indexAndKeys = argument.split(" ", 2);
				int index = Integer.parseInt(indexAndKeys[0]);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof Text && control.isVisible() && index-- == 0) {
						Event event = new Event();
						for (String key : indexAndKeys[1].toLowerCase().split("\\+")) {
							switch (key) {
								case "ctrl" -> event.stateMask |= SWT.CTRL;
								case "alt" -> event.stateMask |= SWT.ALT;
								case "shift" -> event.stateMask |= SWT.SHIFT;
								default -> event.keyCode = event.character = key.charAt(0);
							}
						}
						control.setFocus();
						control.notifyListeners(SWT.KeyDown, event);
						return null;
					}
				}
				return "no text field";
			}
			case "font": {
				String[] indexAndSize = argument.split(" ", 2);
				List<Integer> sizes = new ArrayList<>();
				for (Control control : controls) {
					if (control instanceof org.eclipse.swt.custom.StyledText && control.isVisible()) {
						sizes.add(control.getFont().getFontData()[0].getHeight());
					}
				}
				int index = Integer.parseInt(indexAndSize[0]);
				return index < sizes.size() && sizes.get(index) == Integer.parseInt(indexAndSize[1]) ? null : "styled text fields in " + sizes + " points";
			}
			case "item": {
				String[] indexAndValue = argument.split(" ", 2);
				int index = Integer.parseInt(indexAndValue[0]);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof org.eclipse.swt.widgets.Combo && control.isVisible() && index-- == 0) {
						org.eclipse.swt.widgets.Combo combo = (org.eclipse.swt.widgets.Combo) control;
						if (combo.indexOf(indexAndValue[1]) < 0) {
							return "no item " + indexAndValue[1];
						}
						combo.select(combo.indexOf(indexAndValue[1]));
						combo.notifyListeners(SWT.Selection, new Event());
						return null;
					}
				}
				return "no combo box";
			}
			case "commit":
				return selectCommitRow(top, entry -> {
					Object message = entry.getClass().getMethod("getMessage").invoke(entry);
					return message != null && message.toString().trim().equals(argument);
				}) ? null : "no commit " + argument;
			case "subject":
				return selectCommitRow(top, entry -> entry instanceof norterex.LogCommitRow && ((norterex.LogCommitRow) entry).getName() != null
						&& argument.equals(((norterex.LogCommitRow) entry).getName().trim())) ? null : "no commit with the subject " + argument;
			case "radio":
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0 && control.isVisible() && control.isEnabled()
							&& ((Button) control).getText().replace("&", "").equals(argument)) {
						for (Control sibling : control.getParent().getChildren()) {
							if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
								((Button) sibling).setSelection(sibling == control);
							}
						}
						control.notifyListeners(SWT.Selection, new Event());
						return null;
					}
				}
				return "no radio button " + argument;
			case "activate":
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && (shell.getText().contains(argument) || collect(shell, new ArrayList<>()).stream().anyMatch(control -> shows(control, argument)))) {
						shell.forceActive();
						return display.getActiveShell() == shell ? null : "window showing " + argument + " not active";
					}
				}
				return "no window shows " + argument;
			case "type": {
				String[] indexAndText = argument.split(" ", 2);
				int index = Integer.parseInt(indexAndText[0]);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof org.eclipse.swt.custom.StyledText && control.isVisible()
							&& ((org.eclipse.swt.custom.StyledText) control).getEditable() && index-- == 0) {
						control.setFocus();
						for (char character : indexAndText[1].toCharArray()) {
							Event event = new Event();
							event.keyCode = event.character = character;
							control.notifyListeners(SWT.KeyDown, event);
						}
						return null;
					}
				}
				return "no text editor";
			}
			case "write":
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof org.eclipse.swt.custom.StyledText && control.isVisible() && ((org.eclipse.swt.custom.StyledText) control).getEditable()) {
						control.setFocus();
						((org.eclipse.swt.custom.StyledText) control).setText(argument);
						return null;
					}
				}
				return "no text editor";
			case "focus":
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					int offset = control instanceof org.eclipse.swt.custom.StyledText && control.isVisible() ? ((org.eclipse.swt.custom.StyledText) control).getText().indexOf(argument) : -1;
					if (offset >= 0) {
						org.eclipse.swt.custom.StyledText editor = (org.eclipse.swt.custom.StyledText) control;
						editor.forceFocus();
						editor.setCaretOffset(offset);
						// The pointer rests on the text too: a context menu opened from the keyboard takes its line from the pointer.
						org.eclipse.swt.graphics.Point at = editor.getLocationAtOffset(offset);
						display.setCursorLocation(editor.toDisplay(at.x + 2, at.y + editor.getLineHeight() / 2));
						return null;
					}
				}
				return "no text editor shows " + argument;
			case "caret": {
				Control focus = display.getFocusControl();
				int offset = focus instanceof org.eclipse.swt.custom.StyledText ? ((org.eclipse.swt.custom.StyledText) focus).getText().indexOf(argument) : -1;
				if (offset < 0) {
					return "no text editor shows " + argument;
				}
				((org.eclipse.swt.custom.StyledText) focus).setCaretOffset(offset);
				return null;
			}
			case "keymenu": {
				Control focus = display.getFocusControl();
				if (focus == null) {
					return "no focused control";
				}
				Event detect = new Event();
				detect.detail = SWT.MENU_KEYBOARD;
				focus.notifyListeners(SWT.MenuDetect, detect);
				Menu shown = focus.getMenu() != null ? focus.getMenu() : (Menu) focus.getShell().getData("showingMenu");
				MenuItem item = findItem(shown, argument);
				boolean found = item != null && item.isEnabled();
				if (found) {
					item.notifyListeners(SWT.Selection, new Event());
				}
				if (shown != null && !shown.isDisposed() && shown != focus.getMenu()) {
					shown.dispose();
				}
				return found ? null : "no context menu item " + argument;
			}
			case "menu": {
				MenuItem item = top == null ? null : findItem(top.getMenuBar(), argument);
				if (item == null || !item.isEnabled()) {
					return "no menu item " + argument;
				}
				if ((item.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
					// A click flips a check item and sets a radio item.
					item.setSelection((item.getStyle() & SWT.RADIO) != 0 || !item.getSelection());
				}
				item.notifyListeners(SWT.Selection, new Event());
				return null;
			}
			case "close":
				// As the window's close button asks the active window to close.
				top.close();
				return null;
			case "disabled": {
				MenuItem item = top == null ? null : findItem(top.getMenuBar(), argument);
				return item == null || item.isEnabled() ? "no disabled menu item " + argument : null;
			}
			case "select":
			case "double": {
				String[] texts = verb.equals("double") ? new String[] {argument} : argument.split("\\|");
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control.isVisible() && select(control, texts, verb.equals("double"))) {
						return null;
					}
				}
				return "no rows " + argument;
			}
			case "row": {
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					norterex.AbstractTable table = programTable(control);
					if (table != null) {
						List<Object> rows = new ArrayList<>();
						for (String index : argument.split("\\|")) {
							if (table.getItemCount() <= Integer.parseInt(index)) {
								return "no row " + index;
							}
							rows.add(table.getItems().get(Integer.parseInt(index)));
						}
						control.forceFocus();
						programTable = control;
						table.setSelectedItems(true, rows);
						return null;
					}
				}
				return "no program table";
			}
			case "expand":
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					org.eclipse.swt.widgets.Item row = control instanceof Tree && control.isVisible() ? findRow(((Tree) control).getItems(), argument) : null;
					for (TreeItem group : row == null && control instanceof Tree && control.isVisible() ? ((Tree) control).getItems() : new TreeItem[0]) {
						row = row == null && group.getText().startsWith(argument + " (") ? group : row;
					}
					if (row != null) {
						Event event = new Event();
						event.item = row;
						control.notifyListeners(SWT.Expand, event);
						((TreeItem) row).setExpanded(true);
						return null;
					}
				}
				return "no tree row " + argument;
			case "pick":
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					TreeItem row = control instanceof Tree && control.isVisible() ? holding(((Tree) control).getItems(), argument) : null;
					if (row != null && select(control, new String[] {row.getText()}, false)) {
						return null;
					}
				}
				return "no row holding " + argument;
			case "complete": {
				String[] indexAndValue = argument.split(" ", 2);
				int index = Integer.parseInt(indexAndValue[0]);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof org.eclipse.swt.widgets.Combo && control.isVisible() && index-- == 0) {
						org.eclipse.swt.widgets.Combo combo = (org.eclipse.swt.widgets.Combo) control;
						combo.setFocus();
						if (!combo.getText().equals(indexAndValue[1]) || !offersCompletion(display, combo.getShell(), indexAndValue[1].substring(indexAndValue[1].lastIndexOf('/') + 1))) {
							// Typed key by key; the pop-up shows once the program has looked the names up.
							combo.setText("");
							for (char key : indexAndValue[1].toCharArray()) {
								combo.setText(combo.getText() + key);
								combo.setSelection(new org.eclipse.swt.graphics.Point(combo.getText().length(), combo.getText().length()));
								Event event = new Event();
								event.keyCode = event.character = key;
								combo.notifyListeners(SWT.KeyDown, event);
								while (display.readAndDispatch()) {
									// The program handles the key.
								}
							}
							return "no completion offered yet for " + indexAndValue[1];
						}
						Event enter = new Event();
						enter.keyCode = enter.character = SWT.CR;
						combo.notifyListeners(SWT.KeyDown, enter);
						// A pop-up shown by an earlier look-up may take no row: then it is tried again.
						return combo.getText().equals(indexAndValue[1]) ? "completion not taken for " + indexAndValue[1] : null;
					}
				}
				return "no combo box";
			}
			case "tick":
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					TreeItem row = control instanceof Tree && control.isVisible() ? holding(((Tree) control).getItems(), argument) : null;
					if (row != null) {
						// The program paints the check box at the start of the row's cell and toggles it on a click there.
						org.eclipse.swt.graphics.Rectangle bounds = row.getBounds();
						Event click = new Event();
						click.button = 1;
						click.x = bounds.x + 5;
						click.y = bounds.y + bounds.height / 2;
						control.notifyListeners(SWT.MouseDown, click);
						return null;
					}
				}
				return "no tree row holding " + argument;
			case "choose": {
				String[] tipAndItem = argument.split("/", 2);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof Button && control.isVisible() && control.isEnabled()
							&& (tipAndItem[0].equals(control.getToolTipText()) || tipAndItem[0].equals(((Button) control).getText().replace("&", "")))
							|| toolbarButton(control, tipAndItem[0])) {
						if (control instanceof Button) {
							control.notifyListeners(SWT.Selection, new Event());
						}
						try {
							java.lang.reflect.Field menus = org.eclipse.swt.widgets.Decorations.class.getDeclaredField("menus");
							menus.setAccessible(true);
							for (Menu menu : (Menu[]) menus.get(control.getShell())) {
								MenuItem item = menu == null || menu.isDisposed() ? null : findItem(menu, tipAndItem[1]);
								if (item != null) {
									item.notifyListeners(SWT.Selection, new Event());
									menu.setVisible(false);
									return null;
								}
							}
							// Another button of that tooltip (another view's Options): its menu goes, so that the next button opens its own.
							for (Menu menu : (Menu[]) menus.get(control.getShell())) {
								if (menu != null && !menu.isDisposed() && menu.isVisible()) {
									menu.dispose();
								}
							}
						}
						catch (ReflectiveOperationException e) {
							return e.toString();
						}
					}
				}
				return "no menu item " + argument;
			}
			case "popup": {
				Control focus = display.getFocusControl() != null ? display.getFocusControl() : programTable;
				if (focus == null) {
					return "no focused control";
				}
				if (shownPopup == null) {
					// The program builds its context menus on the shell and shows them: the shown one is caught.
					shownPopup = new Menu[1];
					display.addFilter(SWT.Show, event -> {
						if (event.widget instanceof Menu && (event.widget.getStyle() & SWT.POP_UP) != 0) {
							shownPopup[0] = (Menu) event.widget;
						}
					});
				}
				shownPopup[0] = null;
				focus.notifyListeners(SWT.MenuDetect, new Event());
				while (display.readAndDispatch()) {
					// The menu shows once its events are handled.
				}
				Menu shown = focus.getMenu() != null ? focus.getMenu() : shownPopup[0];
				MenuItem item = findItem(shown, argument);
				boolean found = item != null && item.isEnabled();
				if (found) {
					item.notifyListeners(SWT.Selection, new Event());
				}
				if (shown != null && !shown.isDisposed()) {
					// Closed as a click closes it, so that the next step's menu is built anew.
					shown.setVisible(false);
				}
				return found ? null : "no context menu item " + argument;
			}
			case "windows": {
				int shown = 0;
				for (Shell shell : display.getShells()) {
					shown += shell.isVisible() ? 1 : 0;
				}
				return shown == Integer.parseInt(argument) ? null : shown + " windows show";
			}
			case "clipboard": {
				org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(display);
				Object text = clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
				clipboard.dispose();
				return argument.replace("|", "\n").equals(text) ? null : "clipboard holds " + text;
			}
			case "toolbar":
				return toolbarItem(top, argument, false) != null ? null : "no tool bar item " + argument;
			case "click": {
				Object item = toolbarItem(top, argument, true);
				if (item == null) {
					return "no enabled tool bar item " + argument;
				}
				try {
					// A click on the item, as the tool bar hands it on.
					java.lang.reflect.Method activate = Class.forName("norterex.ToolbarItem").getDeclaredMethod("activate", int.class, int.class, boolean.class);
					activate.setAccessible(true);
					activate.invoke(item, 0, 0, false);
					return null;
				}
				catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
			case "sort":
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					for (org.eclipse.swt.widgets.TableColumn column : control instanceof Table && control.isVisible() ? ((Table) control).getColumns()
							: new org.eclipse.swt.widgets.TableColumn[0]) {
						if (column.getText().equals(argument)) {
							column.notifyListeners(SWT.Selection, new Event());
							return null;
						}
					}
				}
				return "no column " + argument;
			case "order":
			case "selected": {
				List<String> listed = new ArrayList<>();
				for (Control control : controls) {
					if (control instanceof Table && control.isVisible()) {
						List<String> rows = new ArrayList<>();
						for (TableItem item : verb.equals("order") ? ((Table) control).getItems() : ((Table) control).getSelection()) {
							rows.add(cellText(item, 0));
						}
						listed.add(String.join("|", rows));
					}
					norterex.AbstractTable program = programTable(control);
					if (program != null) {
						List<String> rows = new ArrayList<>();
						for (Object row : verb.equals("order") ? program.getItems() : program.getSelectedItems()) {
							norterex.LogEntry entry = row instanceof norterex.GraphRevision ? ((norterex.GraphRevision) row).getLogEntry() : null;
							rows.add(row instanceof norterex.CommitInfo4 ? ((norterex.CommitInfo4) row).getSummary().trim() : entry != null ? entry.getMessage().trim() : String.valueOf(row));
						}
						listed.add(String.join("|", rows));
					}
				}
				return listed.contains(argument) ? null : "tables list " + listed;
			}
			case "painted":
				for (Control control : controls) {
					norterex.AbstractTable program = programTable(control);
					for (int i = program == null ? 0 : program.getTopIndex(); program != null && i < Math.min(program.getItemCount(), program.getTopIndex() + program.getVisibleRowCount() + 1); i++) {
						Object row = program.getItem(i);
						Object shown = row instanceof norterex.LogCommitRow ? ((norterex.LogCommitRow) row).getName()
								: row instanceof norterex.GraphRevision ? ((norterex.GraphRevision) row).getRefName() : null;
						if (shown != null && shown.toString().contains(argument)) {
							return null;
						}
					}
				}
				return "no table paints " + argument;
			case "link":
				for (Control control : controls) {
					int offset = control instanceof org.eclipse.swt.custom.StyledText && control.isVisible() ? ((org.eclipse.swt.custom.StyledText) control).getText().indexOf(argument) : -1;
					if (offset >= 0) {
						org.eclipse.swt.custom.StyledText text = (org.eclipse.swt.custom.StyledText) control;
						Event click = new Event();
						click.button = 1;
						click.x = text.getLocationAtOffset(offset).x + 2;
						click.y = text.getLocationAtOffset(offset).y + text.getLineHeight() / 2;
						text.notifyListeners(SWT.MouseUp, click);
						return "clicked " + argument;
					}
				}
				return null;
			case "rebuilt":
				return pickedTable.getItemCount() > 0 && java.util.Collections.disjoint(pickedRows, pickedTable.getItems()) ? null : "commit list not rebuilt";
			case "unseen":
				for (Control control : controls) {
					if (shows(control, argument)) {
						return "still shows " + argument;
					}
				}
				return null;
			case "background": {
				// The line showing the text in a text editor is painted on the colour given as R,G,B (its line background, else the editor's).
				String[] textAndColor = argument.split(" = ", 2);
				for (Control control : controls) {
					int offset = control instanceof org.eclipse.swt.custom.StyledText && control.isVisible() ? ((org.eclipse.swt.custom.StyledText) control).getText().indexOf(textAndColor[0]) : -1;
					if (offset >= 0) {
						org.eclipse.swt.custom.StyledText editor = (org.eclipse.swt.custom.StyledText) control;
						org.eclipse.swt.graphics.Color color = editor.getLineBackground(editor.getLineAtOffset(offset));
						org.eclipse.swt.graphics.RGB rgb = (color != null ? color : editor.getBackground()).getRGB();
						String painted = rgb.red + "," + rgb.green + "," + rgb.blue;
						return painted.equals(textAndColor[1]) ? null : textAndColor[0] + " painted on " + painted;
					}
				}
				return "no text editor shows " + textAndColor[0];
			}
			case "measured": {
				// The commit list, painted anew, measures its visible column of the class named (DateCell) wider than 0.
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (programTable(control) instanceof norterex.GraphPanel) {
						control.redraw();
						control.update();
						try {
							java.lang.reflect.Field renderer = norterex.GraphPanel.class.getDeclaredField("rowRenderer");
							java.lang.reflect.Field columns = norterex.AbstractRowGroup.class.getDeclaredField("rows");
							java.lang.reflect.Field width = norterex.Row.class.getDeclaredField("width");
							renderer.setAccessible(true);
							columns.setAccessible(true);
							width.setAccessible(true);
							for (Object column : (List<?>) columns.get(renderer.get(programTable(control)))) {
								if (Class.forName("norterex." + argument).isInstance(column) && ((norterex.Row) column).getVisible()) {
									return width.getInt(column) > 0 ? null : argument + " measured 0 wide";
								}
							}
						}
						catch (ReflectiveOperationException e) {
							return e.toString();
						}
					}
				}
				return "no commit list with a " + argument;
			}
			case "search": {
				// The N-th search field's search icon opens the field's pop-up menu (the log's filter kinds).
				String[] indexAndItem = argument.split(" ", 2);
				int index = Integer.parseInt(indexAndItem[0]);
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof Text && (control.getStyle() & SWT.SEARCH) != 0 && control.isVisible() && index-- == 0) {
						Event click = new Event();
						click.detail = SWT.ICON_SEARCH;
						control.notifyListeners(SWT.DefaultSelection, click);
						Object shown = null;
						try {
							java.lang.reflect.Field menus = org.eclipse.swt.widgets.Decorations.class.getDeclaredField("menus");
							menus.setAccessible(true);
							for (Menu menu : (Menu[]) menus.get(control.getShell())) {
								shown = menu != null && !menu.isDisposed() && menu.isVisible() ? menu : shown;
							}
						}
						catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
						MenuItem item = shown instanceof Menu ? findItem((Menu) shown, indexAndItem[1]) : null;
						if (item != null && item.isEnabled()) {
							if ((item.getStyle() & SWT.CHECK) != 0) {
								item.setSelection(!item.getSelection());
							}
							item.notifyListeners(SWT.Selection, new Event());
						}
						if (shown instanceof Menu) {
							((Menu) shown).setVisible(false);
						}
						return item == null || !item.isEnabled() ? "no search menu item " + indexAndItem[1] : null;
					}
				}
				return "no search field";
			}
			case "context": {
				// The program's own pop-up menus belong to the shell, which holds the one showing.
				Control focus = display.getFocusControl();
				if (focus == null) {
					return "no focused control";
				}
				focus.notifyListeners(SWT.MenuDetect, new Event());
				Object shown = focus.getShell().getData("showingMenu");
				MenuItem item = shown instanceof Menu ? findItem((Menu) shown, argument) : null;
				boolean enabled = item != null && item.isEnabled();
				if (enabled) {
					item.notifyListeners(SWT.Selection, new Event());
				}
				if (shown instanceof Menu && !((Menu) shown).isDisposed()) {
					((Menu) shown).setVisible(false);
					focus.getShell().setData("showingMenu", null);
				}
				return enabled ? null : "no context menu item " + argument;
			}
			default:
				for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
					if (control instanceof Button && control.isVisible() && control.isEnabled() && ((Button) control).getText().replace("&", "").equals(argument)) {
						Button button = (Button) control;
						if ((button.getStyle() & SWT.CHECK) != 0) {
							button.setSelection(verb.equals("check"));
						}
						button.notifyListeners(SWT.Selection, new Event());
						return null;
					}
				}
				return "no button " + argument;
		}
	}

	/** Selects the rows showing the texts, all in the one tree or table, as a click (a double-click) does. */
	private static boolean select(Control control, String[] texts, boolean twice) {
		List<org.eclipse.swt.widgets.Item> rows = new ArrayList<>();
		for (String text : texts) {
			org.eclipse.swt.widgets.Item row = control instanceof Tree ? findRow(((Tree) control).getItems(), text)
					: control instanceof Table ? findRow(((Table) control).getItems(), text) : null;
			if (row == null) {
				return false;
			}
			rows.add(row);
		}
		control.setFocus();
		if (control instanceof Tree) {
			((Tree) control).setSelection(rows.toArray(new TreeItem[0]));
		}
		else {
			((Table) control).setSelection(rows.toArray(new TableItem[0]));
		}
		Event event = new Event();
		event.item = rows.get(0);
		control.notifyListeners(SWT.Selection, event);
		if (twice) {
			Event again = new Event();
			again.item = rows.get(0);
			control.notifyListeners(SWT.DefaultSelection, again);
		}
		return true;
	}

	private static org.eclipse.swt.widgets.Item findRow(org.eclipse.swt.widgets.Item[] items, String text) {
		for (org.eclipse.swt.widgets.Item item : items) {
			int columns = item instanceof TreeItem ? Math.max(1, ((TreeItem) item).getParent().getColumnCount()) : Math.max(1, ((TableItem) item).getParent().getColumnCount());
			for (int column = 0; column < columns; column++) {
				String shown = item instanceof TreeItem ? ((TreeItem) item).getText(column) : cellText((TableItem) item, column);
				if (shown.equals(text)) {
					return item;
				}
			}
			if (item instanceof TreeItem) {
				org.eclipse.swt.widgets.Item found = findRow(((TreeItem) item).getItems(), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text a table cell shows: the item's own, or what the program's column paints for the row. */
	private static String cellText(TableItem item, int column) {
		String text = item.getText(column);
		Table table = item.getParent();
		Object definition = table.getColumnCount() > column ? table.getColumn(column).getData("miratra.columnDefinition") : null;
		if (text.isEmpty() && definition instanceof norterex.TableModel && item.getData() != null) {
			return ((norterex.TableModel) definition).getLabel(item.getData());
		}
		return text;
	}

	/** Whether a pop-up window beside the shell lists completions. */
	private static boolean offersCompletion(Display display, Shell beside, String name) {
		for (Shell shell : display.getShells()) {
			for (Control control : shell != beside && shell.isVisible() ? collect(shell, new ArrayList<>()) : List.<Control>of()) {
				// The first row, which Enter takes, is of the typed name's look-up, not of an earlier, shorter one.
				if (control instanceof Table && ((Table) control).getItemCount() > 0 && cellText(((Table) control).getItem(0), 0).contains(name)) {
					return true;
				}
			}
		}
		return false;
	}

	private static TreeItem holding(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			TreeItem found = item.getText().contains(text) ? item : holding(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static MenuItem findItem(Menu menu, String path) {
		if (menu == null) {
			return null;
		}
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			String label = item.getText().split("\t")[0].replace("&", "");
			if (path.equals(label)) {
				return item;
			}
			if (item.getMenu() != null && path.startsWith(label + "/")) {
				MenuItem found = findItem(item.getMenu(), path.substring(label.length() + 1));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The program's table drawn by a visible control, or null when the control draws none. */
	private static norterex.AbstractTable programTable(Control control) {
		if (!control.isVisible() || !control.getClass().getName().equals("norterex.TableCanvas")) {
			return null;
		}
		try {
			java.lang.reflect.Field owner = control.getClass().getDeclaredField("owner");
			owner.setAccessible(true);
			return (norterex.AbstractTable) owner.get(control);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A row of a commit list. */
	private interface RowTest {
		boolean matches(Object entry) throws ReflectiveOperationException;
	}

	/** Selects the first row of the window's commit lists whose entry passes the test; answers whether one did. */
	private static boolean selectCommitRow(Shell top, RowTest test) {
		for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
			norterex.AbstractTable table = programTable(control);
			if (table != null) {
				List<Object> rows = new ArrayList<>(table.getItems());
				if (!rows.equals(shownRows.put(table, rows))) {
					shownSince.put(table, System.currentTimeMillis());
				}
				if (System.currentTimeMillis() - shownSince.get(table) < 1000) {
					continue;
				}
				try {
					for (Object row : table.getItems()) {
						Object entry = row instanceof norterex.GraphRevision ? ((norterex.GraphRevision) row).getLogEntry() : row;
						if (entry != null && test.matches(entry)) {
							pickedTable = table;
							pickedRows = new ArrayList<>(table.getItems());
							control.setFocus();
							table.setSelectedItems(true, row);
							return true;
						}
					}
				}
				catch (ReflectiveOperationException e) {
					// Not a commit list.
				}
			}
		}
		return false;
	}

	private static List<Control> collect(Control control, List<Control> into) {
		into.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, into);
			}
		}
		return into;
	}

	/** The item of the window's custom-drawn tool bars that reads the text (and is enabled, if asked), or null. */
	private static Object toolbarItem(Shell top, String text, boolean enabledOnly) {
		for (Control control : top == null ? List.<Control>of() : collect(top, new ArrayList<>())) {
			if (control.isVisible() && control.getClass().getName().equals("norterex.ToolbarComposite")) {
				try {
					java.lang.reflect.Field items = control.getClass().getDeclaredField("items");
					items.setAccessible(true);
					java.lang.reflect.Method shown = Class.forName("norterex.ToolbarItemBase").getDeclaredMethod("getText");
					java.lang.reflect.Method enabled = Class.forName("norterex.ToolbarItemBase").getDeclaredMethod("isEnabled");
					java.lang.reflect.Method tip = Class.forName("norterex.ToolbarItem").getDeclaredMethod("getTooltip");
					shown.setAccessible(true);
					enabled.setAccessible(true);
					tip.setAccessible(true);
					for (Object item : (List<?>) items.get(control)) {
						if (shown.getDeclaringClass().isInstance(item) && (text.equals(shown.invoke(item)) || text.equals(tip.invoke(item)))
								&& (!enabledOnly || (Boolean) enabled.invoke(item))) {
							return item;
						}
					}
				}
				catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	/** Clicks the image button with the tooltip on a custom-drawn tool bar (such as the commit list's Options); answers whether there was one. */
	private static boolean toolbarButton(Control control, String tooltip) {
		if (!control.isVisible() || !control.getClass().getName().equals("norterex.ToolbarComposite")) {
			return false;
		}
		try {
			java.lang.reflect.Field items = control.getClass().getDeclaredField("items");
			items.setAccessible(true);
			for (Object item : (List<?>) items.get(control)) {
				java.lang.reflect.Method tip = item.getClass().getMethod("getTooltip");
				tip.setAccessible(true);
				if (tooltip.equals(tip.invoke(item))) {
					java.lang.reflect.Method activate = Class.forName("norterex.ToolbarItem").getDeclaredMethod("activate", int.class, int.class, boolean.class);
					activate.setAccessible(true);
					activate.invoke(item, 0, 0, false);
					return true;
				}
			}
			return false;
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean shows(Control control, String text) {
		if (!control.isVisible()) {
			return false;
		}
		if (control instanceof Tree) {
			return shows(((Tree) control).getItems(), text);
		}
		if (control instanceof Table) {
			for (TableItem item : ((Table) control).getItems()) {
				for (int column = 0; column < Math.max(1, ((Table) control).getColumnCount()); column++) {
					if (cellText(item, column).contains(text)) {
						return true;
					}
				}
			}
			return false;
		}
		try {
			Object shown = control.getClass().getMethod("getText").invoke(control);
			return shown instanceof String && ((String) shown).contains(text);
		}
		catch (ReflectiveOperationException e) {
			return false;
		}
	}

	private static boolean shows(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			Tree tree = item.getParent();
			for (int column = 0; column < Math.max(1, tree.getColumnCount()); column++) {
				if (item.getText(column).contains(text)) {
					return true;
				}
			}
			if (shows(item.getItems(), text)) {
				return true;
			}
		}
		return false;
	}
}
