/*
 * Registers one merge side's view actions in the action map, using the text settings taken from
 * the session's merge settings, then maps the remember-view key to the session's apply action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class HighlightedTextRenderer {

public static void render(@NotNull CloneSession mergeSession, DialogParent compareWindow, MergeController side, ActionMap registry, ActionDecorator decorator) {

  // Assumes the session result is a MergeSettings; any other type throws ClassCastException.
  MergeSettings settings = (MergeSettings) mergeSession.getResult();
  EditorSettings rendererOptions = settings.getCompareSettings().getTextSettings();
  HtmlTags.registerViewActions(side, rendererOptions, true, compareWindow, ReplaceOptionsAction.create(side, mergeSession, compareWindow), registry, decorator);
  registry.register(HtmlTags.rememberViewAction, CompareSettingsEditor.createApplyAction(mergeSession), decorator);
}
}
