package com.obdelio.xmleditext.xsc_spellchecker;

import java.util.ResourceBundle;

/** Messages of this plug-in, from the bundle Messages beside this class. */

final class Msg
{
    /**
     * Loaded once when the class initializes, so a missing bundle makes every use of Msg fail.
     */
    private static final ResourceBundle BUNDLE =
	ResourceBundle.getBundle("com.obdelio.xmleditext.xsc_spellchecker.Messages");

    /**
     * A key the bundle lacks throws MissingResourceException rather than giving null.
     */
    static String msg(String key) {
	return BUNDLE.getString(key);
    }
}
