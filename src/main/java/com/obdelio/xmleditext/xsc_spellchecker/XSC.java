package com.obdelio.xmleditext.xsc_spellchecker;

import com.obdelio.spellcheck.engine.SpellChecker;

/** The editor's SpellChecker, handing each call to an engine SpellChecker. */

public final class XSC implements com.obdelio.xmledit.spellchecker.SpellChecker
{
    final SpellChecker checker;
    private final XSCFactory factory;

    XSC(SpellChecker checker, XSCFactory factory) {
	this.checker = checker;
	this.factory = factory;
    }

    public String getLanguage() {
	return checker.getSelectedLanguage();
    }

    public void setLanguage(String code) {
	// A failed language change is logged through the factory and never reaches the editor.
	try {
	    checker.setSelectedLanguage(code);
	} catch (Exception e) {
	    factory.logError(e);
	}
    }

    public int[] check(String text, int from) {
	return checker.check(text, from);
    }

    public String[] getSuggestions(String word) {
	return checker.suggest(word);
    }

    /** The word is saved when the factory next configures a checker. */
    public void addToPersonalDictionary(String word) {
	checker.addToPersonalDictionary(word);
	// Only marks this engine checker; its words are written when the factory next configures it.
	factory.mustSavePersonalDictionaries(checker);
    }
}
