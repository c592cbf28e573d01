/*
 * Sorts DictionaryEntry objects by label through NaturalKeyComparator; SpellCheckSettings uses it
 * to order dictionaries before writing them.
 */
package norterex;

class DictionaryLabelComparator extends NaturalKeyComparator {
    final SpellCheckSettings owner;

    DictionaryLabelComparator(SpellCheckSettings owner) {
        this.owner = owner;
    }

    protected String dictionaryName(DictionaryEntry entry) {
        return entry.label();
    }

    @Override
    protected String keyOf(Object object) {
        // Any object that is not a DictionaryEntry fails here with a ClassCastException.
        return dictionaryName((DictionaryEntry)object);
    }
}
