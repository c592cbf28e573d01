package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Multi-page dialog with back, next, finish and cancel buttons driven by a page list.
 */
public abstract class WizardDialog extends BaseDialog {

    private static final Logger2 logger = LoggerFactory.getLogger("q.wizard");

    private final WizardPageList pages = new WizardPageList();
    private final ProgressMessagePanel header;
    private final WizardButtonBar buttonBar;
    private CardPanel contentArea;

    /**
     * Called first when the wizard contents are built.
     */
    protected abstract void openShell();

    /**
     * Constructor.
     *
     * @param parent the parent monitor
     */
    protected WizardDialog(int style, @NotNull DialogParent parent) {
        this(style, null, parent);
    }

    /**
     * Constructor.
     *
     * @param image  the optional header image
     * @param parent the parent monitor
     */
    protected WizardDialog(int style, @Nullable Image image, @NotNull DialogParent parent) {
        super(style, parent);
        this.header = new ProgressMessagePanel(null, null, image);
        UiAction back = new BackAction(this);
        back.setName(DialogStrings.getBackLabel());
        UiAction next = new PageLeaveAction(this);
        next.setName(DialogStrings.getNextLabel());
        UiAction finish = new PageEnterAction(this);
        finish.setName(DialogStrings.getFinish());
        OptionAction cancelButton = new OptionAction(this, DialogStrings.getCancel(), -1);
        buttonBar = new WizardButtonBar(back, next, finish, cancelButton);
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        buildContent(shell);
    }

    @Override
    public void onCancel() {
        buttonBar.getCancelButton().performWithoutWidget();
    }

    @Override
    protected void onOpened() {
        // Pages are notified in list order, before the dialog's own open handling.
        for (WizardPage page = pages.getFirst(); page != null; page = pages.getNext(page)) {
            page.onWizardOpened();
        }
        super.onOpened();
    }

    /**
     * Focuses the first control of the current page.
     */
    @Override
    protected void focusFirstControl() {
        focusPage(pages.getCurrent(), buttonBar.getDefaultButton());
    }

    /**
     * Called when the wizard is disposed.
     *
     * @param status the result status
     */
    @Override
    protected void dispose(int status) {
        for (WizardPage page = pages.getFirst(); page != null; page = pages.getNext(page)) {
            page.onWizardClosed();
        }
        super.dispose(status);
    }

    /**
     * Builds the wizard contents.
     */
    protected final Composite buildContent(Composite parent) {
        // Subclasses add their pages here; activatePage below needs the first page to exist.
        openShell();
        Composite content = WidgetFactory.createOutlinedComposite(parent);
        this.contentArea = new CardPanel(content);
        WipeAnimation.create(this.contentArea);
        // The page list is attached to the content area so pages can create their controls in it.
        pages.attach(contentArea);
        Control buttonPanel = buttonBar.createControl(content);
        Composite sidebar = buildSidebar(content);
        Control progressPanel = header.createControl(content);
        activatePage(pages.getFirst());
        final Margins sizes = Margins.getDefault();
        Padding colors = sizes.getDialogInsets(content);
        int scale = DpiUtil.getDpiFactor(content);
        GridLayoutHelper builder = GridLayoutHelper.createGrid(content);
        builder.addColumnScaled();
        builder.addColumnMargin();
        builder.addColumnGrow();
        builder.addColumnScaled(colors.right);
        builder.addRowFixed(colors.top);
        builder.addRowGrow();
        // Row heights are multiplied by the DPI scale, e.g. a scale of 2 gives a 12-pixel gap.
        builder.addRowFixed(6 * scale);
        builder.addRowScaled();
        builder.addRowFixed(sizes.getVerticalGap() * scale);
        builder.addRowFixed();
        builder.addRowFixed(colors.bottom);
        builder.placeSpan(sidebar, 0, 0, 4, 1);
        builder.placeSpan(progressPanel, 0, 1, 2, 3);
        builder.place(contentArea, 3, 2);
        builder.place(buttonPanel, 5, 2);
        return content;
    }

    /**
     * Gets the wizard button bar.
     *
     * @return the button bar
     */
    @NotNull
    public final WizardButtonBar getButtonBar() {
        return buttonBar;
    }

    /**
     * Gets the current page.
     *
     * @return the current page
     */
    @NotNull
    public final WizardPage getLog() {
        return pages.getCurrent();
    }

    /**
     * Gets the next page.
     *
     * @return the next page (or {@code null} if the current page is the last page)
     */
    @Nullable
    public final WizardPage getNextPage() {
        return pages.getNext(pages.getCurrent());
    }

    /**
     * Gets the previous page.
     *
     * @return the previous page (or {@code null} if the current page is the first page)
     */
    @Nullable
    public final WizardPage getPreviousPage() {
        return pages.getPrevious(pages.getCurrent());
    }

    /**
     * Sets the specified title in the page header area.
     *
     * @param title the title (may be {@code null})
     */
    public void setHeaderTitle(@Nullable String title) {
        header.setHint(title);
    }

    /**
     * Determines whether the wizard has the specified page.
     *
     * @param page the page
     * @return {@code true}, iff the wizard has the specified page
     */
    public final boolean hasPage(WizardPage page) {
        return pages.contains(page);
    }

    /**
     * Shows the specified message.
     *
     * @param message the message
     * @param error   specifies whether the message is an error message
     */
    void showMessage(@Nullable String message, boolean error) {
        logger.debug("message (" + error + toString() + "): " + message);
        header.setOverrideText(message);
        buttonBar.setError(error);
    }

    /**
     * Adds the specified page.
     *
     * @param page  the page
     * @param after the placement flag passed to the page list
     */
    public void addPage(@NotNull WizardPage page, boolean after) {
        pages.add(page, after);
        // The current page may now have a new neighbor, so back and next are re-evaluated.
        updateButtons(pages.getCurrent());
    }

    /**
     * Activates a page.
     *
     * @param page the page
     */
    public final void showPage(WizardPage page) {
        activatePage(page);
        focusPage(page, buttonBar.getDefaultButton());
    }

    /**
     * Shows the specified content, title and message.
     *
     * @param content the header content
     * @param title   the header title
     * @param message the header message
     */
    public final void setHeader(@NotNull Control content, String title, String message) {
        contentArea.showCard(content);
        header.setTitle(title);
        header.setMessage(message);
    }

    /**
     * Runs {@link #onFinish()} and closes the wizard with result code 2.
     */
    public final void cancel() {
        onFinish();
        // Result code 2 marks cancellation.
        close(2);
    }

    protected void onFinish() {
    }

    /**
     * Activates the next page.
     */
    public final void next() {
        UiThread.checkSwtThread();
        WizardPage nextPage = getNextPage();
        // Logs and keeps the current page when there is no next page.
        if (nextPage == null) {
            logger.error("There is no next page. Current page: " + getLog().getTitle());
            return;
        }
        showPage(nextPage);
    }

    /**
     * Refreshes the current page.
     */
    public final void refreshPage() {
        showPage(pages.getCurrent());
    }

    @NotNull
    public Control getControl(@NotNull WizardPage page) {
        Control contents = this.pages.getControl(page);
        return contents;
    }

    protected void activatePage(@NotNull WizardPage page) {
        logger.debug("Showing page: " + page.getTitle());
        // Hooks run in order: old page hides, new page prepares, header changes, then the current
        // page switches and afterShow runs.
        pages.getCurrent().beforeHide();
        page.beforeShow();
        setHeader(getControl(page), page.getTitle(), page.getMessage());
        pages.setCurrent(page);
        page.afterShow();
        updateButtons(page);
        page.validatePage();
    }

    final void removePage(@NotNull WizardPage page) {
        pages.remove(page);
    }

    @NotNull
    final Control createComponent(@NotNull ComponentFactory factory) {
        Control content = (Control) factory.createComponent(contentArea);
        WipeAnimation.markIntermediate(content);
        return content;
    }

    /**
     * Activates the previous page.
     */
    public void previous() {
        showPage(getPreviousPage());
    }

    private void updateButtons(@NotNull WizardPage page) {
        buttonBar.setBackEnabled(pages.getPrevious(page) != null);
        // Next is based on the current page rather than the argument, unlike Back.
        buttonBar.setNextEnabled(pages.getNext(pages.getCurrent()) != null);
    }

    void leaveCurrentPage() {
        getLog().onNext();
    }

    void enterCurrentPage() {
        getLog().onFinish();
    }

    private void focusPage(@NotNull WizardPage page, @Nullable Button defaultButton) {
        if (defaultButton != null) {
            setDefaultButton(defaultButton);
        }
        // Focus falls back from the page's own choice to its first focusable child, then to the
        // default button.
        Control focusControl = page.getFocusControl();
        if (focusControl == null) {
            focusControl = DpiUtil.findFirstFocusable(getControl(page));
        }
        if (focusControl == null) {
            focusControl = defaultButton;
        }
        if (focusControl != null) {
            focusControl.setFocus();
        }
    }

    private Composite buildSidebar(Composite content) {
        Composite panel = WidgetFactory.createOutlinedComposite(content);
        Color background = panel.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
        ThemeHelper.setSkinClass("wizard", panel);
        panel.setBackground(background);
        final Listener paintListener = event -> {
            final Point size = panel.getSize();
            Color color = ThemeHelper.getThemeColor("wizard.border", event.display);
            if (color != null) {
                event.gc.setBackground(color);
            }
            // Draws a one-pixel border along the bottom and right edges, two pixels inside the
            // panel.
            event.gc.fillRectangle(0, size.y - 2, size.x - 2, 1);
            event.gc.fillRectangle(size.x - 2, 0, 1, size.y - 1);
        };
        panel.addListener(SWT.Paint, paintListener);
        Margins sizeInfo = Margins.getDefault();
        Padding colors = sizeInfo.getDialogInsets(panel);
        GridLayoutHelper builder = GridLayoutHelper.createGrid(panel);
        builder.addColumnScaled(colors.left);
        builder.addColumnScaled();
        builder.addColumnMargin();
        builder.addRowFixed(colors.top);
        builder.addRowFixed();
        builder.addColumnFixed();
        builder.place(new PageListControl(background, pages, panel), 1, 1);
        return panel;
    }
}
