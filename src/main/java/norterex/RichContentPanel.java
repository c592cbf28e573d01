package norterex;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RichContentPanel implements ActionRegistry {
  /**
   * Read once at class load from the log.details.compact system property, which defaults to true;
   * compact mode drops margins, spacing and the painted section borders.
   */
  private static final boolean compactLayout = SystemProps.getBooleanProperty("log.details.compact", true);
  /**
   * Spacing between sections is 0 in compact mode and 10 otherwise; vertical spacing uses the same
   * value.
   */
  protected static final int horizontalSpacing = compactLayout ? 0 : 10;
  protected static final int verticalSpacing = horizontalSpacing;

  /**
   * Source of avatar icons; updateStatus asks it to deliver one to iconUpdater.
   */
  private final GravatarCache navigator;
  private final TaskContext taskRunner;
  /**
   * Every ContentPreparer is submitted through this dispatcher, which is built on the given task
   * context.
   */
  private final DiffExecutorImpl contentDispatcher;
  private final DateFormats2 dateFormats;
  protected final DialogParent uiContext;
  protected Composite contentComposite;
  protected ScrolledComposite scrollComposite;
  /**
   * Set by createIconLabel; it receives the avatar image and link for the header label.
   */
  protected IconTarget iconUpdater;
  Color backgroundColor;
  StyledText headerText;
  StyledText bodyText;
  /**
   * Handlers installed on the current texts; ContentPreparer uninstalls them before each render
   * and leaves them null when there is no input.
   */
  LinkListener headerLinks;
  LinkListener bodyLinks;
  Color borderColor;
  /**
   * ContentPreparer compares this field by identity to drop renders that are out of date.
   */
  Object input;
  /**
   * Derived from input by titleFor in setInput; ComposeMailTask uses it as the email subject.
   */
  String currentTitle;

  protected abstract void fillContent(Object input, CancelToken cancelToken);
  protected abstract void onContentSet(Object input);
  protected abstract void writeHeader(Object input, TextAttributes writer);
  protected abstract void writeBody(Object input, TextAttributes writer);
  @Nullable
  protected abstract String titleFor(@NotNull Object input);
  protected abstract void selectCommit(@NotNull String commitId);

  @Nullable
  protected static String commitIdFromSelectLink(String link) {
    return link.startsWith("norterex://selectCommit?")
        ? link.substring("norterex://selectCommit?".length()) : null;
  }

  @Nullable
  protected static String commitIdFromCopyLink(String link) {
    return link.startsWith("norterex://copyCommit?")
        ? link.substring("norterex://copyCommit?".length()) : null;
  }

  protected RichContentPanel(@NotNull GravatarCache navigator, @NotNull TaskContext taskRunner,
      @NotNull DateFormats2 dateFormats, @NotNull DialogParent uiContext) {
    this.navigator = navigator;
    this.taskRunner = taskRunner;
    contentDispatcher = new DiffExecutorImpl(taskRunner);
    this.dateFormats = dateFormats;
    this.uiContext = uiContext;
  }

  @Override
  public void openLink(@NotNull String link) {
    String email = emailFromLink(link);
    if (email != null) {
      composeEmail(email);
    } else {
      String commitId = commitIdFromCopyLink(link);
      if (commitId != null) {
        DpiUtil.copyToClipboard(commitId, contentComposite.getDisplay());
      } else {
        BrowserLauncher.openUrl(link);
      }
    }
  }

  @Override
  public String lookup(@NotNull String link) {
    String email = emailFromLink(link);
    if (email != null) {
      return "Compose email to '" + email + "'.";
    }
    return null;
  }

  @Override
  public void register(@NotNull String link, @NotNull MenuBuilder builder, @NotNull Control control) {
    String commitId = commitIdFromSelectLink(link);
    if (commitId != null) {
      builder.add(new SelectCommitAction(this, "Select Commit", commitId));
      builder.addNonDefault(new OpenTargetTask(this, "Copy ID", commitId));
      return;
    }
    commitId = commitIdFromCopyLink(link);
    if (commitId != null) {
      builder.addNonDefault(new OpenTargetTask(this, "Copy ID", commitId));
      return;
    }
    String email = emailFromLink(link);
    if (email != null) {
      builder.add(new SendMailAction(this, DialogStrings.appendEllipsis("Send Mail"), email));
      builder.addNonDefault(new OpenTargetTask(this, "Copy Email Address", email));
      return;
    }
    builder.add(new OpenUrlAction("Open in Browser", link, "Open Browser", uiContext));
    builder.addNonDefault(new OpenTargetTask(this, "Copy URL", link));
  }

  @NotNull
  public final FocusGroupPanel createComponentHolder(String title, String permission,
      FocusTracker focusTracker, PerspectiveManager perspectiveManager) {
    SingleControlContainer result = new SingleControlContainer(this, title, permission, focusTracker);
    perspectiveManager.addLayoutListener(new LayoutChangeListener(this));
    return result;
  }

  protected final void updateStatus(@Nullable String avatarUrl) {
    // ContentPreparer passes null here when there is no input.
    navigator.requestIcon(avatarUrl, iconUpdater);
  }

  /**
   * Must run on the SWT thread. The same object (by identity) is ignored unless force is set;
   * SingleControlContainer forces null after building the widgets.
   */
  public final void setInput(@Nullable Object value, boolean force) {
    UiThread.checkSwtThread();
    if (!force && value == input) return;
    input = value;
    // The title is set before rendering, so a mail subject matches the new input.
    currentTitle = input != null ? titleFor(input) : null;
    updateContent();
  }

  public final void refresh() {
    updateContent();
  }

  @NotNull
  protected final Composite createScrollArea(@NotNull Composite parent) {
    parent.getDisplay();
    int style = SWT.V_SCROLL;
    // A parent whose miratra.border data is Boolean.TRUE gets a bordered scroll area.
    if (parent.getData("miratra.border") == Boolean.TRUE) {
      style |= SWT.BORDER;
    }
    scrollComposite = new SizedScrolledComposite(this, parent, style);
    scrollComposite.setExpandHorizontal(true);
    // With both expand flags set, the content stretches to the client area; updateScrollSize sets
    // the minimum size below which scrolling starts.
    scrollComposite.setExpandVertical(true);
    ThemeHelper.setSkinClass("list", scrollComposite);
    // INHERIT_FORCE makes the child widgets take the scroll area's list-themed background.
    scrollComposite.setBackgroundMode(SWT.INHERIT_FORCE);
    contentComposite = WidgetFactory.createOutlinedComposite(scrollComposite);
    scrollComposite.setContent(contentComposite);
    ThemeHelper.setSkinClass("inherit", contentComposite);
    int margin = compactLayout ? 0 : 15;
    GridLayout layout = new GridLayout();
    layout.marginWidth = margin;
    layout.marginHeight = margin;
    layout.horizontalSpacing = horizontalSpacing;
    layout.verticalSpacing = verticalSpacing;
    contentComposite.setLayout(layout);
    // A change in width changes how the text wraps, so the content height is recomputed and the
    // texts are redrawn on every resize.
    scrollComposite.addListener(SWT.Resize, event -> {
      updateScrollSize();
      redrawTexts();
    });
    createColors(scrollComposite);

    // The header grabs only width, while the body grabs width and the remaining height.
    addSection(contentComposite, new GridData(SWT.FILL, SWT.FILL, true, false), new HeaderComponentFactory(this));
    addSection(contentComposite, new GridData(SWT.FILL, SWT.FILL, true, true), new BodyComponentFactory(this));
    contentComposite.addControlListener(new OwnerLayoutListener(this));
    return scrollComposite;
  }

  protected final void writePerson(@Nullable String nameOrHost, @Nullable String email, @Nullable Date time, TextAttributes attributes) {
    // An empty email is treated like a missing one.
    email = TextUtils.emptyToNull(email);
    // Writes the name, or the email if there is no name, linking it to a mailto link when an email
    // exists, then ", " and the date. Example: name N with an empty email and a time writes N,
    // then ", " and the date. With neither name nor email, only the date is written, with no
    // separator.
    if (nameOrHost != null) {
      if (email != null) {
        attributes.appendLink(nameOrHost, "norterex://mailto?" + email);
      } else {
        attributes.setLinkData(nameOrHost);
      }
    } else {
      if (email != null) {
        attributes.appendLink(email, "norterex://mailto?" + email);
      } else {
        if (time != null) {
          attributes.setLinkData(formatDate(time));
        }
        return;
      }
    }
    if (time != null) {
      attributes.setLinkData(", ");
      attributes.setLinkData(formatDate(time));
    }
  }

  protected final String formatDate(Date date) {
    // Formats with the date-time format fetched on each call.
    return dateFormats.getDateTimeFormat().format(date);
  }

  @NotNull
  Control createIconLabel(@NotNull Composite parent) {
    Composite result = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    result.setLayout(layout);
    // Stops the label from inheriting the forced background of the surrounding area.
    result.setBackgroundMode(SWT.INHERIT_NONE);
    Label label = new Label(result, SWT.NONE);
    label.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
    ValueHolder2<String> link = new ValueHolder2<>();
    label.addListener(SWT.MouseDown, event -> {
      String v = link.getValue();
      if (v == null) return;
      if (event.button == 1 && event.stateMask == 0) {
        BrowserLauncher.openUrl(v);
      }
    });
    iconUpdater = target -> {
      // Updates that arrive after the label is disposed are dropped.
      if (label.isDisposed()) return;
      label.setImage(target.image);
      link.setValue(target.url);
      label.setCursor(target.url != null ? label.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
    };
    return result;
  }

  @NotNull
  StyledText createStyledText(@NotNull Composite parent, boolean wrap) {
    // wrap gives a multi-line wrapping text and otherwise a single line; either way the text is
    // read-only and has no caret.
    int style = wrap ? SWT.MULTI | SWT.WRAP : SWT.SINGLE;
    StyledText result = new StyledText(parent, style | SWT.READ_ONLY);
    result.setCaret(null);
    ThemeHelper.setSkinClass("inherit", result);
    return result;
  }

  /**
   * Computes the content height for the current client width and makes it the minimum size, so the
   * vertical bar covers exactly the overflow; e.g. for a 400-pixel-wide area, the height is that
   * of the texts wrapped at 400. Scrolling moves 6 pixels per step and 60 per page.
   */
  final void updateScrollSize() {
    Rectangle r = scrollComposite.getClientArea();
    Point size = contentComposite.computeSize(r.width, -1);
    scrollComposite.setMinSize(size);
    ScrollBar bar = scrollComposite.getVerticalBar();
    if (bar != null) {
      bar.setIncrement(6);
      bar.setPageIncrement(60);
    }
  }

  /**
   * Requires createScrollArea to have created both texts.
   */
  final void redrawTexts() {
    headerText.redraw();
    bodyText.redraw();
  }

  private void addSection(
      @NotNull Composite parent, @NotNull GridData gridData, @NotNull ComponentFactory componentFactory) {
    Composite component = new Composite(parent, SWT.NONE);
    ThemeHelper.setSkinClass("inherit", component);
    int margin = compactLayout ? 0 : 3;
    GridLayout layout = new GridLayout();
    layout.marginWidth = margin;
    layout.marginHeight = margin;
    component.setLayout(layout);
    if (!compactLayout) {
      component.addListener(SWT.Paint, new RoundBorderPainter(this, component));
    }
    Control control = (Control) componentFactory.createComponent(component);
    control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    component.setLayoutData(gridData);
  }

  final void updateContent() {
    // Skips rendering while the panel is hidden inside a visible shell; when the shell itself is
    // hidden, it still renders.
    if (!scrollComposite.isVisible() && scrollComposite.getShell().getVisible()) return;
    // Captured now, so the task renders this value and can tell if input changes before it runs.
    Object currentInput = input;
    contentDispatcher.submit(new ContentPreparer(this, currentInput));
  }

  final void composeEmail(String email) {
    new ComposeMailTask(this, taskRunner, uiContext, email).performWithoutWidget();
  }

  private void createColors(Control control) {
    Display display = control.getDisplay();
    // Fixed light grey shades: 220 for the background and a darker 200 for the border.
    int background = 220;
    int border = 200;
    backgroundColor = new Color(display, background, background, background);
    borderColor = new Color(display, border, border, border);
    // Both colors are freed when the given control is disposed.
    control.addListener(SWT.Dispose, new DisposeColorsListener(this));
  }

  @Nullable
  private static String emailFromLink(String link) {
    return link.startsWith("norterex://mailto?")
        ? link.substring("norterex://mailto?".length()) : null;
  }
}
