// Stand-in for the editor's description of a spell checker language.
package com.obdelio.xmledit.spellchecker;

/** A language: its code, its English name and its own name. */

public final class LanguageInfo implements Comparable<LanguageInfo>
{
    public static final LanguageInfo[] EMPTY_LIST = new LanguageInfo[0];

    public final String code;
    public final String english;
    public final String local;

    public LanguageInfo(String code, String english, String local) {
	this.code = code;
	this.english = english;
	this.local = local;
    }

    public int compareTo(LanguageInfo other) {
	return code.compareTo(other.code);
    }
}
