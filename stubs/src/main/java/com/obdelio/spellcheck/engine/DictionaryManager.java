// Stand-in for the spell-check engine's dictionary manager.
package com.obdelio.spellcheck.engine;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** The dictionaries that checkers can select, by name. */

public class DictionaryManager
{
    private final Map<String,DictionaryManagerItem> items =
	new LinkedHashMap<String,DictionaryManagerItem>();

    /** A later definition with the same name replaces an earlier one. */
    public void defineDictionary(String name, URL url) {
	items.put(name, new DictionaryManagerItem(name, url));
    }

    /** Returns the manager's own items, which callers may rename. */
    public DictionaryManagerItem[] listLanguages() {
	return items.values().toArray(new DictionaryManagerItem[0]);
    }

    DictionaryManagerItem find(String name) {
	for (DictionaryManagerItem item : items.values()) {
	    if (item.name.equals(name)) {
		return item;
	    }
	}
	return null;
    }
}
