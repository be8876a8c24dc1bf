// Stand-in for the editor's spell checker factory interface, which plug-ins implement.
package com.obdelio.xmledit.spellchecker;

import com.obdelio.guiutil.PreferencesSheet;
import com.obdelio.util.Preferences;

/** The calls the editor makes to a spell checker plug-in. */

public interface SpellCheckerFactory
{
    String getName();

    String getDescription();

    PreferencesSheet getPreferencesSheet();

    void setPreferences(Preferences preferences);

    Preferences getPreferences();

    void setPersonalDictionaryPath(String path);

    String getPersonalDictionaryPath();

    LanguageInfo[] listLanguages();

    SpellChecker newSpellChecker();

    void resetSpellChecker(SpellChecker checker);
}
