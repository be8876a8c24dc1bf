// Stand-in for the editor's preferences store.
package com.obdelio.util;

import java.util.HashMap;
import java.util.Map;

/** Named option values. */

public class Preferences
{
    private final Map<String,Boolean> values = new HashMap<String,Boolean>();

    public boolean getBoolean(String key, boolean fallback) {
	return values.getOrDefault(key, fallback);
    }

    public void putBoolean(String key, boolean value) {
	values.put(key, value);
    }
}
