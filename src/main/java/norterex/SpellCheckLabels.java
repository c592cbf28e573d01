/*
 * Fixed English texts for the spell checker's settings page and menu, each returned by its own
 * static getter.
 */
package norterex;

final class SpellCheckLabels {
    public static String getTitle() {
        return "Spell Checker";
    }

    public static String getAddToDictionaryLabel() {
        return "Add to dictionary";
    }

    public static String getNameLabel() {
        return "Name";
    }

    public static String getDictionaryFileLabel() {
        return "Dictionary File";
    }

    /**
     * Description for the dictionary file field; it also tells users that the entry's name is what
     * they pick when switching dictionaries.
     */
    public static String getDictionaryFileDescription() {
        return "Specify the MySpell dictionary file to use, e.g. *.dic from Mozilla Firefox' or Thunderbird's \"dictionary\" directory). The name is used when switching between different dictionaries.";
    }

    public static String getDictionaryFileTitle() {
        return "Dictionary File";
    }

    public static String getLanguageLabel() {
        return "Language";
    }
}
