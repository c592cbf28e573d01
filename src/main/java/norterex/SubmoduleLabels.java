/*
 * Fixed texts for submodule commands, exposed as static accessors. Several come in a plain form
 * and a form passed through DialogStrings.appendEllipsis. Only the Unregister forms share a
 * source, getUnregisterWord; every other form holds its own literal.
 */
package norterex;

public class SubmoduleLabels {

  /**
   * Uses the same word as getInitializeShortText, but the two literals are separate, so a change
   * must be made in both.
   */
  public static String getInitializeText() {
    return DialogStrings.appendEllipsis( "Initialize" );
  }

  public static String getInitializeSubmoduleText() {
    return "Initialize Submodule";
  }

  public static String getInitializeShortText() {
    return "Initialize";
  }

  public static String getInitializeAndPullText() {
    return "Initialize & Pull";
  }

  public static String getRegisterSubmoduleText() {
    return "Register Submodule";
  }

  public static String getAddText() {
    return DialogStrings.appendEllipsis( "Add" );
  }

  public static String getUnregisterSubmoduleText() {
    return "Unregister Submodule";
  }

  /**
   * Delegates to getUnregisterWord, as getLocalizedUnregisterActionText does, so one change to
   * that word reaches all three methods.
   */
  public static String getUnregisterActionText() {
    return getUnregisterWord();
  }

  public static String getLocalizedUnregisterActionText() {
    return DialogStrings.appendEllipsis( getUnregisterWord() );
  }

  public static String getUnregisterWord() {
    return "Unregister";
  }

  public static String getAddSubmoduleText() {
    return "Add Submodule";
  }

  public static String getNameText() {
    return "Name";
  }

  public static String getSynchronizeSubmodulesText() {
    return "Synchronize Submodules";
  }

  public static String getLocalizedSynchronizeText() {
    return DialogStrings.appendEllipsis( "Synchronize" );
  }

  public static String getResetSubmoduleText() {
    return "Reset Submodule";
  }

  public static String getResetText() {
    return "Reset";
  }

  /**
   * Repeats the literal from getResetText instead of calling it; the Deinit pair below works the
   * same way.
   */
  public static String getLocalizedResetText() {
    return DialogStrings.appendEllipsis( "Reset" );
  }

  public static String getLocalizedDeinitText() {
    return DialogStrings.appendEllipsis( "Deinit" );
  }

  public static String getDeinitSubmoduleText() {
    return "Deinit Submodule";
  }

  public static String getDeinitText() {
    return "Deinit";
  }
}
