/*
 * Base for a notification with a category, optional subject, text, severity and optional target
 * group, which reports its lifecycle to the ItemObserver it is given. Subclasses draw themselves
 * through render, usually adding the remind-later and never-again links built by renderOption. The
 * event string of a clicked link comes back through handleResponse. Remind-later, createListener
 * and never-again all pass through setSelectable into scheduleReminder, which hands a day count to
 * the observer's onProgress. refreshEnabled hands the notification to onCreate for publishing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Notification {
  private final String category;
  @Nullable
  private final String subject;
  @NotNull
  private final String text;
  @NotNull
  private final Severity2 severity;
  @Nullable
  private final NotificationGroup group;
  private final boolean dismissable;
  @NotNull
  private final ItemObserver store;
  private int delayDays;
  
  /**
   * Writes the notification's content into attributes; the manager calls it with a
   * StyledTextBuilder to get the plain text it logs on publishing.
   */
  abstract public void render(@NotNull TextAttributes attributes);
  
  /**
   * Prefixes an id, e.g. commandId("open") gives "command-open".
   */
  public static String commandId(final String id) {
    return "command-" + id;
  }
  
  /**
   * Subject and group may be null; the other references are checked, and the number in each
   * message is the parameter's zero-based position.
   */
  protected Notification(@NotNull final String category, @Nullable final String subject, @NotNull final String text, @NotNull final Severity2 severity, @Nullable final NotificationGroup group, final boolean dismissable, @NotNull final ItemObserver store) {
    if (category == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (text == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (severity == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    if (store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    }
    this.category = category;
    this.subject = subject;
    this.text = text;
    this.severity = severity;
    this.group = group;
    this.dismissable = dismissable;
    this.store = store;
  }
  
  @Override
  public String toString() {
    // Builds e.g. "<severity> [update-v2] (to: build) Restart now"; the group part is left out
    // when there is no group.
    StringBuilder _builder = new StringBuilder();
    _builder.append(this.severity);
    _builder.append(" [");
    String _index = this.getIndex();
    _builder.append(_index);
    _builder.append("] ");
    {
      if ((this.group != null)) {
        _builder.append("(to: ");
        String _string = this.group.toString();
        _builder.append(_string);
        _builder.append(") ");
      }
    }
    _builder.append(this.text);
    return _builder.toString();
  }
  
  /**
   * Hands this to the observer's onCreate, which decides whether it gets published.
   */
  public void refreshEnabled() {
    this.store.onCreate(this);
  }
  
  public int getDelayDays() {
    return this.delayDays;
  }
  
  public void setDelayDays(final int days) {
    this.delayDays = days;
  }
  
  @NotNull
  final String getIndex() {
    // Key used for suppression: category "update" with subject "v2" gives "update-v2"; a null
    // subject is concatenated as "update-null".
    String _string = (this.category + "-");
    String _plus = (_string + this.subject);
    if (_plus == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return _plus;
  }
  
  /**
   * Returns the category. The manager treats equal categories as the same slot,
   * so publishing one notification replaces any published one with that category.
   */
  @NotNull
  public final String getCategory() {
    if (this.category == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return this.category;
  }
  
  /**
   * Returns the text field, which the constructor guarantees is non-null.
   */
  @NotNull
  public final String verifyContextActions() {
    if (this.text == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return this.text;
  }
  
  public final Severity2 getSeverity() {
    return this.severity;
  }
  
  /**
   * Returns the target group; null means the manager lists the notification in every group.
   */
  @Nullable
  public final NotificationGroup getIcon() {
    return this.group;
  }
  
  public final boolean isDismissable() {
    return this.dismissable;
  }
  
  /**
   * "remind-later" goes to remindLater, "never-again" to setSelectable(true); any other string is
   * ignored.
   */
  public void handleResponse(@NotNull final String selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    boolean _equals = selection.equals("remind-later");
    if (_equals) {
      this.remindLater();
    } else {
      boolean _equals_1 = selection.equals("never-again");
      if (_equals_1) {
        this.setSelectable(true);
      }
    }
  }
  
  /**
   * Passes 0 days, so the manager only withdraws the notification and stores no new time.
   */
  protected void remindLater() {
    this.setSelectable(false);
  }
  
  public void createListener() {
    this.setSelectable(false);
  }
  
  /**
   * true sends -1, which the manager stores as a time of 0; false sends 0, which stores nothing.
   */
  public final void setSelectable(final boolean dismiss) {
    int _xifexpression = 0;
    if (dismiss) {
      _xifexpression = (-1);
    } else {
      _xifexpression = 0;
    }
    this.scheduleReminder(_xifexpression);
  }
  
  /**
   * A positive count becomes a due time that many days ahead in the manager's onProgress.
   */
  public void scheduleReminder(final int numberOfDays) {
    this.store.onProgress(this, numberOfDays);
  }
  
  /**
   * The event string must match the literal that handleResponse compares against.
   */
  protected void renderRemindLater(@NotNull final TextAttributes attributes) {
    if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.renderOption("Remind me later", "remind-later", attributes);
  }
  
  protected void renderNeverAgain(@NotNull final TextAttributes attributes) {
    if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.renderOption("Don\'t show again", "never-again", attributes);
  }
  
  protected void renderOption(@NotNull final String text, @NotNull final String event, @NotNull final TextAttributes attributes) {
    if (text == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (event == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    // Non-breaking spaces keep a label like "Remind me later" from wrapping across lines.
    String _replace = text.replace(' ', '\u00A0');
    attributes.appendLink(_replace, event);
  }
  
  protected void renderSeparator(@NotNull final TextAttributes attributes) {
    if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Separator between links, with non-breaking spaces around the bar.
    attributes.setLinkData("\u00A0|\u00A0");
  }
}
