/*
 * Applies a theme to SWT widgets by sending each Control to a hook chosen by its type, which
 * subclasses override. Here most hooks do nothing, and the dock, tab folder and background
 * composite hooks fall back to skinComposite. A skin runs through activate, then any number of
 * skin calls, then suspend and release. activate stores the Display and clears the suspended flag;
 * release disposes every Color made by rgbColor and drops the Display. rgbColor creates its colors
 * on the stored Display, so it belongs between activate and release.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractSkin {
    protected static final Logger2 LOG =
            LoggerFactory.getLogger("theme");

    /**
     * Keyed by the int passed to rgbColor; each Color here is owned by this skin and is disposed
     * in release.
     */
    private final Map colorCache = new HashMap();

    protected Display display;
    /**
     * Set only by suspend; subclasses read it to undo their colors instead of applying them.
     */
    protected boolean suspended;

    protected AbstractSkin() {
    }

    public void activate(@NotNull Display display) {
        this.display = display;
        // Cleared so that a skin which was suspended applies its colors again once it is
        // reactivated.
        suspended = false;
    }

    public void suspend() {
        suspended = true;
    }

    public void release() {
        suspended = false;
        // Every Color handed out by rgbColor is disposed here, so none of them may be used after
        // release.
        for (Object o : colorCache.entrySet()) {
            ((Color) ((Map.Entry) o).getValue()).dispose();
        }
        colorCache.clear();

        this.display = null;
    }

    public void skin(@NotNull Widget widget) {
        // Items and non-Control widgets get no skinning at all.
        if (widget instanceof Item) {
            return;
        }
        if (!(widget instanceof Control)) {
            return;
        }
        Control control = (Control) widget;
        // The first matching branch wins, so this order decides which hook a widget gets; Table,
        // Tree, Combo, StyledText and Shell are SWT Composites and are therefore tested inside
        // this branch.
        if (control instanceof Composite) {
            Composite composite = (Composite) control;

            if (control instanceof DockTabFolder) {
                skinDock((DockTabFolder) control);
            } else if (control instanceof TabFolder) {
                skinTabFolder((TabFolder) control);
            } else if (control instanceof BackgroundComposite) {
                skinBackgroundComposite((BackgroundComposite) control);
            } else if (control instanceof Table) {
                skinTable((Table) control);
            } else if (control instanceof Tree) {
                skinTree((Tree) control);
            } else if (control instanceof Combo) {
                skinCombo((Combo) control);
            } else if (control instanceof ToolBar) {
                skinToolBar((ToolBar) control);
            } else if (control instanceof ToolbarComposite) {
                skinToolBarWrapper((ToolbarComposite) control);
            } else if (control instanceof StyledText) {
                skinStyledText((StyledText) control);
            } else if (control instanceof Shell) {
                skinShell((Shell) control);
            } else {
                skinComposite(composite);
            }
        } else if (control instanceof Button) {
            skinButton(control);
        } else if (control instanceof Label) {
            skinLabel(control);
        } else if (control instanceof Text) {
            skinText(control);
        } else if (control instanceof Sash) {
            skinSash(control);
        } else if (control instanceof Link) {
            skinLink(control);
        } else if (control instanceof Scale) {
            skinScale(control);
        }

        // Tested apart from the chain above, so a Skinnable widget gets both its type hook and
        // skinSkinnable.
        if (control instanceof Skinnable) {
            skinSkinnable((Skinnable) control);
        }
    }

    protected void skinDock(@NotNull DockTabFolder dock) {
        skinComposite(dock);
    }

    protected void skinTabFolder(@NotNull TabFolder folder) {
        skinComposite(folder);
    }

    protected void skinBackgroundComposite(@NotNull BackgroundComposite composite) {
        skinComposite(composite);
    }

    protected void skinTable(@NotNull Table table) {
    }

    protected void skinTree(@NotNull Tree tree) {
    }

    protected void skinCombo(@NotNull Combo combo) {
    }

    protected void skinToolBar(@NotNull ToolBar bar) {
    }

    protected void skinToolBarWrapper(@NotNull ToolbarComposite toolbar) {
    }

    protected void skinStyledText(@NotNull StyledText text) {
    }

    protected void skinShell(@NotNull Shell shell) {
    }

    protected void skinComposite(@NotNull Composite composite) {
    }

    protected void skinLabel(@NotNull Control control) {
    }

    protected void skinText(@NotNull Control control) {
    }

    protected void skinButton(@NotNull Control control) {
    }

    protected void skinSash(@NotNull Control control) {
    }

    protected void skinLink(@NotNull Control control) {
    }

    protected void skinScale(@NotNull Control control) {
    }

    protected void skinSkinnable(@NotNull Skinnable skinnable) {
    }

    /**
     * Runs only on Linux. It builds a GTK CSS rule that colors the tree's expander arrows with a
     * blend of the tree's current background and foreground at ratio 0.33, and stores it under
     * SWT's GTK CSS data key. The tree's own colors must already be set for the blend to follow
     * the theme.
     */
    protected final void styleTreeExpander(@NotNull Tree tree) {
        if (Platform2.isLinux()) {
            Color foreground = tree.getForeground();
            Color background = tree.getBackground();
            StringBuilder sb = new StringBuilder();
            sb.append("treeview.view.expander {color: ");
            RgbColor.blend(background, foreground, 0.33).appendHex(sb);
            sb.append(";}");
            tree.setData("org.eclipse.swt.internal.gtk.css", sb.toString());
        }
    }

    /**
     * Splits a packed 0xRRGGBB int into channels: 0x3C7FB1 gives red 60, green 127 and blue 177.
     * Bits above the low 24 are masked off but still form part of the cache key, and the same int
     * returns the same cached Color.
     */
    protected Color rgbColor(int color) {
        final Integer key = color;
        Color col = (Color) colorCache.get(key);
        if (col == null) {
            col = new Color(display, color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF);
            colorCache.put(key, col);
        }
        return col;
    }

    /**
     * System colors belong to the Display, so this skin neither caches nor disposes them.
     */
    protected Color systemColor(int color) {
        return display.getSystemColor(color);
    }
}
