/*
 * Answers the Enableable queries by reading through to the preferences' action settings and their
 * commit options on every call. It keeps no state besides the preferences reference, so it always
 * reflects the current values.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.MonospaceFontSetting;
import norterex.SpellCheckSupplier;
import norterex.Enableable;

class PreferencesAccessor implements Enableable {
   final Preferences preferences;

   PreferencesAccessor(Preferences preferences) {
      this.preferences = preferences;
   }

   @Override
   public boolean isLoaded() {
      // Returns the commit options' missing flag under this interface name.
      return this.preferences.getActionSettings().getCommitOptions().getMissing();
   }

   @Override
   public boolean isDirty() {
      return this.preferences.getActionSettings().getCommitOptions().getUntracked();
   }

   @Override
   public boolean isTrimMessage() {
      return this.preferences.getActionSettings().getCommitOptions().getTrimMessage();
   }

   @Override
   public boolean isPreferStaged() {
      return this.preferences.getActionSettings().getCommitOptions().getPreferStaged();
   }

   @Override
   @Nullable
   public MonospaceFontSetting getMonospaceFont() {
      // Gives the shared font settings from the settings holder only when the monospace commit
      // option is on, and null otherwise.
      return this.preferences.getActionSettings().getCommitOptions().getMonospaceFont() ? this.preferences.getSettingsHolder().getFontSettings() : null;
   }

   @Override
   public boolean isMessageLineLimits() {
      return this.preferences.getActionSettings().getCommitOptions().getMessageLineLimits();
   }

   @Override
   @NotNull
   public SpellCheckSupplier getSpellCheck() {
      // Resolves the checker when the supplier is called, not now, so a later change of spell
      // check settings is picked up.
      SpellCheckSupplier supplier = () -> {
         return this.preferences.getSpellCheck().getChecker();
      };
      if (supplier == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return supplier;
      }
   }
}
