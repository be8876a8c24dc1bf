// Stand-in for the spell-check engine's dictionary entry.
package com.obdelio.spellcheck.engine;

import java.net.URL;
import java.util.Locale;

/** A dictionary: its name, its language's names and the URL of its word list. */

public class DictionaryManagerItem
{
    public String name;
    public final String english;
    public final String local;
    final URL url;

    DictionaryManagerItem(String name, URL url) {
	this.name = name;
	this.url = url;
	Locale locale = Locale.forLanguageTag(name.split("/")[0]);
	english = locale.getDisplayName(Locale.ENGLISH);
	local = locale.getDisplayName(locale);
    }
}
