// Stand-in for the editor's string array helpers.
package com.obdelio.util;

/** String array helpers. */

public final class StringList
{
    public static boolean contains(String[] list, String string) {
	for (String item : list) {
	    if (item.equals(string)) {
		return true;
	    }
	}
	return false;
    }
}
