package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for page collection dialogs.
 */
public abstract class TreeWizardPage extends ConfirmDialog {

    /**
     * Maps each page control to its tree item so card changes can sync the tree selection.
     */
    private final Map itemsByKey = new HashMap();
    private final String[] selection;
    private Tree tree;
    private CardPanel pagePanel;
    private Label titleLabel;
    private PageCard initialCard;

    /**
     * (Re-)populates the collection.
     * <p/>
     * Callback to add pages. Adding pages should be done, by calling {@link #addPage(Control, String, PageCard)}
     * or {@link #addPage(PageFactory, PageCard, Composite)}.
     *
     * @param parent the parent of the page collection
     */
    protected abstract void populate(@NotNull Composite parent);

    /**
     * Constructor.
     *
     * @param selection a one-element array holding the title of the page to select
     * @param parent    the parent
     */
    protected TreeWizardPage(int style, @NotNull String[] selection, @NotNull DialogParent parent) {
        super(style, parent);

        // The array is written back on dispose with the selected title, so it must hold exactly
        // one element.
        Assertions.check(selection.length == 1);
        this.selection = selection;
    }

    /**
     * Creates the dialog content.
     *
     * @param parent the parent of the dialog content
     * @return the content
     */
    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        final Composite content = WidgetFactory.createOutlinedComposite(parent);

        int style = SWT.SINGLE | SWT.BORDER;
        if (AbstractNodeTree.legacyMode) {
            style |= SWT.FULL_SELECTION;
        }

        tree = new Tree(content, style);
        pagePanel = new CardPanel(content);
        // Pages are added here, before the listeners exist, so initialCard is picked up and shown
        // below.
        populate(pagePanel);
        Layouts.cachePreferredSize(tree);
        final Listener listener = event -> {
            if (event.type == SWT.EraseItem) {
                DpiUtil.paintSelectionBackground(event);
                DpiUtil.paintSelectionForeground(event);
            } else if (event.type == SWT.Selection) {
                TreeItem item = getSelectedItem();
                if (item != null) {
                    showCard(getCard(item));
                }
            }
        };

        tree.addListener(SWT.Selection, listener);
        // EraseItem painting is only hooked when a selection color is defined for the tree.
        if (ThemeHelper.getThemeColor(DpiUtil.selectionBackgroundKey(true), tree) != null) {
            tree.addListener(SWT.EraseItem, listener);
        }

        titleLabel = WidgetFactory.createWrappedLabel("Page title", content);
        titleLabel.setFont(UiThread.getEventQueue().getDefaultFont());
        // Keeps the tree in step when the card panel changes card by other means; showItem scrolls
        // only if the selection actually moved.
        pagePanel.setCardListener(control -> {
            TreeItem item = (TreeItem) Assertions.checkNotNull(itemsByKey.get(control));
            if (selectItem(item)) {
                tree.showItem(item);
            }
        });

        // Shown once after population; cleared so later addPage calls do not keep replacing it.
        if (initialCard != null) {
            showCard(initialCard);
            initialCard = null;
        }
        GridLayoutHelper builder = GridLayoutHelper.createGrid(content);
        builder.addColumnScaled();
        builder.addColumnMargin();
        builder.addColumnGrow();
        builder.addRowFixed();
        builder.addRowFixed(6);
        builder.addRowScaled();
        builder.placeSpan(tree, 0, 0, 3, 1);
        builder.place(titleLabel, 0, 2);
        builder.place(pagePanel, 2, 2);
        return content;
    }

    @Override
    protected void focusFirstControl() {
        DpiUtil.focusControl(Assertions.checkNotNull(pagePanel.getCurrentCard()));
    }

    /**
     * Called when the dialog is disposed.
     *
     * @param status the result status
     */
    @Override
    protected void dispose(int status) {
        TreeItem item = getSelectedItem();
        if (item != null) {
            // Remembers the chosen page title so the next dialog opened with this array selects it
            // again.
            selection[0] = item.getText();
        }
        super.dispose(status);
    }

    /**
     * Adds a page.
     *
     * @param page  the page
     * @param title the page title (shown in tree and page panel titlebar)
     * @param owner the parent page (or {@code null} if there is no parent)
     * @return the inserted page
     */
    @NotNull
    protected final PageCard addPage(@NotNull Control page, @NotNull String title, @Nullable PageCard owner) {
        PageCard item = this.createItem(page, title, owner);
        // The first page added is the default; a later page whose title matches selection[0]
        // overrides it.
        if (initialCard == null) {
            initialCard = item;
        }
        if (selection[0] != null && Objects.equals(selection[0], item.getTitle())) {
            initialCard = item;
        }
        return item;
    }

    /**
     * Adds a page.
     *
     * @param factory the page factory to create the page
     * @param owner   the parent page (or {@code null} if there is no parent)
     * @param parent  the parent of the page
     * @return the created page
     */
    @NotNull
    protected final PageCard addPage(@NotNull PageFactory factory, @Nullable PageCard owner,
                                     @NotNull Composite parent) {
        Control control = factory.createControl(parent);
        MnemonicAssigner assigner = MnemonicAssigner.create();
        factory.setup(assigner);
        // Mnemonics are assigned after setup so the factory can register its controls first.
        assigner.assign();
        return addPage(control, factory.getTitle(), owner);
    }

    private void showCard(final PageCard item) {
        Control control = item.control;
        // Pages without a control cannot be shown; selection and title stay unchanged.
        if (control == null) {
            return;
        }
        selectItem(item.treeItem);
        pagePanel.showCard(control);
        titleLabel.setText(item.getTitle());
    }

    private boolean selectItem(final TreeItem item) {
        TreeItem[] items = tree.getSelection();
        // Returns false when the item is already the sole selection, so callers can skip extra
        // work.
        if (items.length == 1 && items[0] == item) {
            return false;
        }
        tree.setSelection(item);
        return true;
    }

    @Nullable private TreeItem getSelectedItem() {
        TreeItem[] items = tree.getSelection();
        return items.length == 1 ? items[0] : null;
    }

    private PageCard createItem(Control page, String title, @Nullable PageCard owner) {
        TreeItem child;
        if (owner != null) {
            TreeItem parentItem = owner.treeItem;
            child = new TreeItem(parentItem, SWT.NONE);
            // Expands a parent as soon as it gets its first child.
            if (parentItem != null && parentItem.getItemCount() == 1) {
                parentItem.setExpanded(true);
            }
        } else {
            child = new TreeItem(tree, SWT.NONE);
        }
        child.setText(title);
        PageCard item = new PageCard(page, title, child);
        child.setData("card", item);
        itemsByKey.put(item.control, child);
        return item;
    }

    private PageCard getCard(TreeItem items) {
        return (PageCard) items.getData("card");
    }
}
