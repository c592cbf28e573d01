/*
 * Supplies spell checking for the commit editor by asking the settings for a checker on every
 * request. A null result passes through as no checking; any other result is wrapped so words from
 * excluded paths are not reported.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CommitMessageSpellCheckSupplier implements SpellCheckSupplier {
    final ChangeStatus2 settings;
    final CommitMessageField owner;

    CommitMessageSpellCheckSupplier(CommitMessageField owner, ChangeStatus2 settings) {
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    @Nullable
    public SpellCheckSource supplySpellCheck() {
        SpellCheckSource spellCheck = settings.getSpellCheck().supplySpellCheck();
        return spellCheck != null ? new ExcludingSpellChecker(owner, spellCheck) : null;
    }
}
