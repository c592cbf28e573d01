/*
 * Static factory for SWT controls that applies shared conventions: extra insets where
 * controlInsetsOsx is set, select-all keys, Enter and Tab traversal rules, a selection hidden
 * while unfocused, and a fixed 0–500 progress scale. Text controls gain these behaviors at
 * creation through createTextInternal, installKeyFilter or configureStyledText. Both flags are
 * read once from system properties when the class loads.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public final class WidgetFactory {
    /**
     * When true, outlined composites draw a red border to help debug layouts.
     */
    private static final boolean debugPaintOutline = SystemProps.getBooleanProperty("debug.panel.paintOutline", false);
    /**
     * Defaults to whether the platform is macOS, but the property can force the extra insets on or
     * off.
     */
    private static final boolean controlInsetsOsx = SystemProps.getBooleanProperty("controlInsets.osx", Platform2.isMac());

    @NotNull
    public static Button createToggleButton(boolean toggle, @NotNull Composite parent) {
        // toggle chooses a button that stays pressed (SWT.TOGGLE) instead of a plain push button.
        Button button = new Button(parent, toggle ? SWT.TOGGLE : SWT.PUSH);
        if (controlInsetsOsx) {
            Layouts.setInset(button, new Padding(6, 4));
        }
        return button;
    }

    @NotNull
    public static Button createCheckBox(@NotNull String text, @NotNull Composite parent) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        return button;
    }

    @NotNull
    public static Combo createSelectAllCombo(@NotNull Composite parent) {
        // The combo is editable, unlike the one from createCombo, so the select-all listener has
        // typed text to act on.
        int style = SWT.BORDER;
        Combo combo = new Combo(parent, style);
        if (controlInsetsOsx) {
            Layouts.setInset(combo, new Padding(0, 1, 3, 0));
        }
        combo.addKeyListener(new ComboSelectAllListener(combo));
        return combo;
    }

    @NotNull
    public static Combo createCombo(@NotNull Composite parent) {
        // READ_ONLY limits the user to picking from the item list.
        int style = SWT.BORDER|SWT.READ_ONLY;
        Combo combo = new Combo(parent, style);
        if (controlInsetsOsx) {
            Layouts.setInset(combo, new Padding(0, 0, 3, 0));
        }
        return combo;
    }

    @NotNull
    public static Label createLabel(@NotNull Composite parent) {
        Label ret = new Label(parent, SWT.NONE);
        return ret;
    }

    @NotNull
    public static Label createImageLabel(@NotNull Image image, @NotNull Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setImage(image);
        return label;
    }

    @NotNull
    public static Label createWrappedLabel(@NotNull String text, @NotNull Composite parent) {
        Label ret = createStyledLabel(text, SWT.LEFT, parent);
        return ret;
    }

    @NotNull
    public static Label createStyledLabel(@NotNull String text, int style, @NotNull Composite parent) {
        Label label = new Label(parent, style);
        label.setText(text);
        return label;
    }

    @NotNull
    public static Link createLink(@NotNull String text, @NotNull Listener onSelect, @NotNull Composite parent) {
        Link link = new Link(parent, SWT.NONE);
        DpiUtil.initLinkForeground(link);
        if (controlInsetsOsx) {
            Layouts.setInset(link, new Padding(0, 0, 0, 3));
        }
        link.setText(text);
        // onSelect is called when a link inside the text is clicked.
        link.addListener(SWT.Selection, onSelect);
        return link;
    }

    @NotNull
    public static Composite createOutlinedComposite(@NotNull Composite parent) {
        // NO_RADIO_GROUP turns off SWT's automatic grouping of radio buttons placed in this
        // composite.
        Composite ret = new Composite(parent, SWT.NO_RADIO_GROUP);

        if (debugPaintOutline) {
            // debug aid: draw the composite's bounds
            ret.addPaintListener(e -> {

                e.gc.setForeground(ret.getDisplay().getSystemColor(SWT.COLOR_RED));
                Point s = ret.getSize();
                // Subtracting one from the width and height keeps the right and bottom edges
                // inside the painted area.
                e.gc.drawRectangle(0, 0, s.x - 1, s.y - 1);
            });
        }
        return ret;
    }

    @NotNull
    public static ProgressBar createProgressBar(@NotNull Composite parent) {
        // 500 is the fixed scale that resetProgressBar and setProgress also assume.
        ProgressBar bar = createRangedProgressBar(0, 500, parent);
        return bar;
    }

    @NotNull
    public static ProgressBar createRangedProgressBar(int min, int max, @NotNull Composite parent) {
        ProgressBar bar = new ProgressBar(parent, SWT.SMOOTH);
        bar.setMinimum(min);
        bar.setMaximum(max);
        return bar;
    }

    /**
     * Restores the 0–500 scale that setProgress writes into, leaving the current selection
     * unchanged.
     */
    public static void resetProgressBar(ProgressBar bar) {
        bar.setMinimum(0);
        bar.setMaximum(500);
    }

    public static void setProgress(long position, long range, ProgressBar bar) {
        // position/range is scaled to 0–500 in double arithmetic, rounded and clamped. A position
        // of 3 in a range of 12 gives 125, and a position past the range caps at 500.
        bar.setSelection(MathUtil.clamp(0, (int) Math.round(1d * position * 500.0 / range), 500));
    }

    @NotNull
    public static Button createConfiguredButton(@NotNull String title, @NotNull SelectionGroup config, @NotNull Composite parent) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(title);
        config.register(button);
        return button;
    }

    @NotNull
    public static SplitPane createPanel(@NotNull Composite parent) {
        SplitPane content = new SplitPane(parent, SWT.SMOOTH|SWT.V_SCROLL);
        return content;
    }

    @NotNull
    public static StyledText createStyledText(@NotNull Composite parent, int style) {
        StyledText text = new StyledText(parent, style);
        // Passing true also installs the focus-based selection colors.
        configureStyledText(text, true);


        ThemeHelper.setSkinClass("no-selection", text);
        return text;
    }

    public static void configureStyledText(StyledText text, boolean installListener) {
        installKeyFilter(text);
        setEditorKeyBindings(text);

        // Callers passing false keep the widget's default selection colors at all times.
        if (installListener) {
            configureSelectionColors(text);
        }
    }

    public static void setEditorKeyBindings(@NotNull StyledText text) {
        // MOD1 is Command on macOS and Ctrl elsewhere, so select-all follows the platform
        // convention, while word deletion stays on Ctrl everywhere.
        text.setKeyBinding(SWT.MOD1|'A', ST.SELECT_ALL);
        text.setKeyBinding(SWT.CTRL | SWT.BS, ST.DELETE_WORD_PREVIOUS);
        text.setKeyBinding(SWT.CTRL | SWT.DEL, ST.DELETE_WORD_NEXT);

        // Other platforms stop here with only the three bindings above.
        if (!Platform2.isMac()) {
            return;
        }

        // Emacs-style navigation and deletion keys on macOS
        bindControlKey('A', ST.LINE_START, ST.SELECT_LINE_START, text);
        bindControlKey('B', ST.COLUMN_PREVIOUS, ST.SELECT_COLUMN_PREVIOUS, text);
        bindControlKey('E', ST.LINE_END, ST.SELECT_LINE_END, text);
        bindControlKey('F', ST.COLUMN_NEXT, ST.SELECT_COLUMN_NEXT, text);
        bindControlKey('N', ST.LINE_DOWN, ST.SELECT_LINE_DOWN, text);
        bindControlKey('P', ST.LINE_UP, ST.SELECT_LINE_UP, text);

        // Ctrl+D and Ctrl+H delete one character forward and back, and Ctrl+W deletes the previous
        // word.
        text.setKeyBinding(SWT.CTRL | 'D', ST.DELETE_NEXT);
        text.setKeyBinding(SWT.CTRL | 'H', ST.DELETE_PREVIOUS);
        text.setKeyBinding(SWT.CTRL | 'W', ST.DELETE_WORD_PREVIOUS);
    }

    public static void configureSelectionColors(@NotNull StyledText text) {
        // Setting the selection colors equal to the normal colors hides the selection until focus
        // arrives. The focus listener then switches between default and hidden colors as focus
        // comes and goes.
        text.setSelectionBackground(text.getBackground());
        text.setSelectionForeground(text.getForeground());
        text.addFocusListener(new FocusSelectionListener(text));
    }

    @NotNull
    public static Text createTextWithOptions(boolean wrap, boolean border, @NotNull Composite parent) {
        // Both scroll bars are always requested, and wrap and border add to them.
        int style = SWT.H_SCROLL | SWT.V_SCROLL;
        if (wrap) {
            style |= SWT.WRAP;
        }
        if (border) {
            style |= SWT.BORDER;
        }
        Text text = createTextWithStyle(parent, style);
        return text;
    }

    @NotNull
    public static Text createTextWithStyle(@NotNull Composite parent, int style) {
        // SWT.MULTI is always added, so any caller style gives a multi-line field, and the key
        // filter then decides how Enter and Tab move focus.
        int style2 = SWT.MULTI | style;
        Text text = createTextInternal(parent, style2, true);
        installKeyFilter(text);
        return text;
    }

    @NotNull
    public static Text createMultiLineText(@NotNull Composite parent, boolean addKeyboardListener) {
        // Creates a single-line bordered field, and addKeyboardListener decides whether select-all
        // is handled.
        int style = SWT.BORDER | SWT.SINGLE;
        Text text = createTextInternal(parent, style, addKeyboardListener);
        return text;
    }

    @NotNull
    public static Text createMultiLineTextWithStyle(@NotNull Composite parent, int style) {
        // SWT.SINGLE is always added to the caller's style bits.
        Text text = createTextInternal(parent, SWT.SINGLE | style, true);
        return text;
    }

    @NotNull
    public static Text createSearchText(boolean rightAligned, @NotNull Composite parent) {
        // rightAligned chooses SWT.RIGHT over SWT.LEFT alignment for the text.
        int style = SWT.BORDER | SWT.SINGLE | (rightAligned ? SWT.RIGHT : SWT.LEFT);
        Text text = createTextInternal(parent, style, true);
        return text;
    }

    private static void bindControlKey(char key, int keyCode, int shiftKeyCode, StyledText text) {
        // Ctrl+key moves the caret, and Ctrl+Shift+key extends the selection by the same movement.
        text.setKeyBinding(SWT.CTRL|key, keyCode);
        text.setKeyBinding(SWT.CTRL|SWT.SHIFT|key, shiftKeyCode);
    }

    private static void installKeyFilter(Control control) {
        // Setting doit decides whether the key moves focus instead of reaching the control. Plain
        // Tab and Shift+Tab always move focus, so a tab character goes in only while MOD1 is held.
        control.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_RETURN) {
                // Enter only traverses with Ctrl (or Command / keypad Enter on macOS)
                int stateMask = e.stateMask & SWT.MODIFIER_MASK;
                if (Platform2.isMac()) {
                    e.doit = e.keyLocation == SWT.KEYPAD || stateMask == SWT.CTRL || stateMask == SWT.COMMAND;
                } else {
                    e.doit = stateMask == SWT.CTRL;
                }
            } else if ((e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) && (e.stateMask & SWT.MOD1) == 0) {
                e.doit = true;
            }
        });
    }

    private static Text createTextInternal(@NotNull Composite parent, int style, boolean addKeyboardListener) {
        Text text = new Text(parent, style);

        // This checks the platform itself rather than controlInsets.osx, so that property does not
        // affect the inset on single-line fields.
        if ((style & SWT.SINGLE) > 0 && Platform2.isMac()) {
            Layouts.setInset(text, new Padding(0, 1, 0, 0));
        }



        if (addKeyboardListener) {
            text.addListener(SWT.KeyDown, e -> {
                // Keys already consumed by another listener are skipped.
                if (e.doit) {

                    // Exact equality means extra modifiers such as Shift stop select-all from
                    // firing.
                    boolean ctrl = e.stateMask == SWT.MOD1;
                    if (ctrl && e.keyCode == 'a') {
                        text.selectAll();
                        e.doit = false;
                    }
                }
            });
        }
        return text;
    }


}
