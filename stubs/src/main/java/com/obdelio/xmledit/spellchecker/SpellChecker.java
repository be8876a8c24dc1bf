// Stand-in for the editor's spell checker interface.
package com.obdelio.xmledit.spellchecker;

/** A spell checker as the editor uses it. */

public interface SpellChecker
{
    String getLanguage();

    void setLanguage(String code);

    /**
     * Returns the start and end of the first misspelled or repeated word at or after
     * <code>from</code>, or null.
     */
    int[] check(String text, int from);

    String[] getSuggestions(String word);

    void addToPersonalDictionary(String word);
}
