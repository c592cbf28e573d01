/*
 * Background thread that creates the DictionaryLoader for a SpellChecker and then runs a callback
 * through UiThread.syncExec. It locks the checker, so when several threads race, only the first
 * builds the holder and the rest return without running their callback. On a read or format error
 * it logs, shows an error dialog asynchronously and installs an empty holder instead, so loadAsync
 * starts no further loads and the callback is skipped.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

class DictionaryLoaderThread extends NamedThread {
    final DialogParent context;
    final Runnable callback;
    final SpellChecker checker;

    DictionaryLoaderThread(SpellChecker checker, DialogParent context, Runnable callback) {
        this.checker = checker;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void execute() {
        try {
            synchronized(checker) {
                if(checker.dictionaryHolder != null) {
                    // double check in synchronized block
                    return;
                }
                // A NumberFormatException from building the loader is reported as a file that is
                // not a valid dictionary.
                checker.dictionaryHolder = new DictionaryLoader(checker.dictionaries, checker.settings.getPersonalFile());
                if (false) throw (IOException) null;
            }
        }
        catch(final IOException e) {
            SpellChecker.log.error(e.getMessage(), e);
            Dialogs.showErrorAsync(
                    "Spell Check", "Could not read the dictionary file.", e.getMessage(), false, context);
            checker.dictionaryHolder = new DictionaryLoader(Collections.emptyList(), null);
            return;
        }
        catch(final NumberFormatException e) {
            SpellChecker.log.error(e.getMessage(), e);
            Dialogs.showErrorAsync(
                    "Spell Check", "The file you are trying to access seems to be no valid dictionary file.", null, false, context);
            checker.dictionaryHolder = new DictionaryLoader(Collections.emptyList(), null);
            return;
        }
        // Reached only after this thread built the holder, so the callback's recheck sees loaded
        // dictionaries.
        UiThread.syncExec(callback);
    }
}
