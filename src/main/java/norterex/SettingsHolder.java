/*
 * Holds global text settings: font, light and dark color sets, a dark-mode flag, actions and
 * syntax highlighting. Sub-objects are created lazily and stored through writeTo and readFrom.
 * register ties stored type names to their classes and factories. getColors returns a supplier
 * that chooses the dark or light set on each call, so later dark-mode changes take effect. The
 * dark flag comes from saved data, an explicit theme, or the display's system colors.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences for global application text settings.
 */
public final class SettingsHolder
    implements Persistable {
  private MonospaceFontSetting fontSettings;

  private ConflictColorSettings lightColors;
  private ConflictColorSettings darkColors;
  /**
   * True if dark mode is enabled.
   */
  private Boolean useDark;

  private BehaviorHolder        actions;
  private NameFormatter syntaxHighlighting;

  public static void register( DefaultRegistry reg ) {
    reg.register( "GlobalTextSettings", SettingsHolder.class, () -> new SettingsHolder() );

    reg.register( "FontSettings", MonospaceFontSetting.class, () -> new MonospaceFontSetting() );
    reg.register( "ColorSettings", ConflictColorSettings.class, () -> new ConflictColorSettings() );
    reg.register( "TextActionSettings", BehaviorHolder.class, () -> new BehaviorHolder() );

    NameFormatter.register( reg );
  }

  @NotNull
  public MonospaceFontSetting getFontSettings() {
    if( fontSettings == null ) {
      fontSettings = new MonospaceFontSetting();
    }
    return fontSettings;
  }

  @NotNull
  public ObjectSupplier getColors() {
    // The choice is made each time the supplier is called, not when getColors runs.
    return () -> isUseDark() ? getDarkColors() : getLightColors();
  }

  public ConflictColorSettings getLightColors() {
    if( lightColors == null ) {
      lightColors = new ConflictColorSettings();
    }
    // Defaults are applied on every call, not only when the object is created; getDarkColors does
    // the same with dark defaults.
    lightColors.applyLightDefaults();
    return lightColors;
  }

  public ConflictColorSettings getDarkColors() {
    if( darkColors == null ) {
      darkColors = new ConflictColorSettings();
    }
    darkColors.applyDarkDefaults();
    return darkColors;
  }

  @NotNull
  public BehaviorHolder getActions() {
    if( actions == null ) {
      actions = new BehaviorHolder();
    }
    return actions;
  }

  @NotNull
  public NameFormatter getSyntaxHighlighting() {
    if( syntaxHighlighting == null ) {
      syntaxHighlighting = new NameFormatter();
      // A new instance is reloaded once, as readFrom does for loaded ones.
      syntaxHighlighting.reload();
    }
    return syntaxHighlighting;
  }

  /**
   * @return True if dark mode should be used.
   */
  public boolean isUseDark() {
    // Unset reads as light.
    return useDark != null ? useDark : false;
  }

  /**
   * Enables or disables dark mode.
   *
   * @param useDark True to enable dark mode.
   */
  public void setUseDark( boolean useDark ) {
    this.useDark = useDark;
  }

  /**
   * Initializes the {@linkplain #useDark} flag from the theme, or detects it
   * from the display if not already set.
   *
   * @param display The display to check.
   * @param theme   The theme to use, or null to detect.
   */
  public void initUseDark( Display display, @Nullable String theme ) {
    // "dark" or "light" overrides any saved value. Any other theme, including null, only fills an
    // unset flag from the display.
    if( Objects.equals( theme, "dark" ) ) {
      this.useDark = true;
    } else if( Objects.equals( theme, "light" ) ) {
      this.useDark = false;
    } else if( useDark == null ) {
      useDark = isDarkDisplay( display );
    }
  }

  private static boolean isDarkDisplay( Display display ) {
    Color dark = display.getSystemColor( SWT.COLOR_WIDGET_BACKGROUND );
    Color light = display.getSystemColor( SWT.COLOR_WIDGET_FOREGROUND );
    // Dark when the widget background is dimmer than the foreground. Brightness is the plain RGB
    // sum, so (30,30,30) = 90 against (220,220,220) = 660 gives dark.
    return brightness( dark ) < brightness( light );
  }

  private static int brightness( Color dark ) {
    return dark.getRed() + dark.getGreen() + dark.getBlue();
  }

  /** {@inheritDoc} */
  @Override
  public void writeTo( @NotNull ValueWriter rx )
      throws DataException {
    // Writes the raw fields instead of the getters, so nothing is created just to be saved.
    rx.putPersistable( "font", fontSettings );
    rx.putPersistable( "colors.light", lightColors );
    rx.putPersistable( "colors.dark", darkColors );
    rx.putBoolean( "colors.useDark", useDark );
    rx.putPersistable( "actions", actions );
    rx.putPersistable( "syntaxHighlightingSettings", syntaxHighlighting );
  }

  /** {@inheritDoc} */
  @Override
  public void readFrom( @NotNull ValueReader rv )
      throws DataException {
    fontSettings = (MonospaceFontSetting) rv.getPersistable( "font", null );
    // An absent value stays null so initUseDark can still detect it.
    useDark = rv.getBoolean( "colors.useDark", null );
    actions = (BehaviorHolder) rv.getPersistable( "actions", null );
    syntaxHighlighting = (NameFormatter) rv.getPersistable( "syntaxHighlightingSettings", null );
    if( syntaxHighlighting != null ) {
      syntaxHighlighting.reload();
    }

    lightColors = (ConflictColorSettings) rv.getPersistable( "colors.light", null );
    if( lightColors != null ) {
      // Loaded color sets get their defaults, as the getters would apply.
      lightColors.applyLightDefaults();
    }
    darkColors = (ConflictColorSettings) rv.getPersistable( "colors.dark", null );
    if( darkColors != null ) {
      darkColors.applyDarkDefaults();
    }
    // fall back to the "colors" key if no light colors are present
    if( lightColors == null ) {
      // With no light set stored, data under the "colors" key becomes the light set. It imports
      // from syntax highlighting when that was loaded too.
      lightColors = (ConflictColorSettings) rv.getPersistable( "colors", null );
      if( lightColors != null && syntaxHighlighting != null ) {
        lightColors.importFrom( syntaxHighlighting );
      }
    }
  }

}
