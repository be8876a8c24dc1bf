// Stand-in for the editor's options sheet base class.
package com.obdelio.guiutil;

import com.obdelio.util.Preferences;

/** A sheet of options: a pane made once, filled from and written to preferences. */

public abstract class PreferencesSheet
{
    public final String name;
    public final String title;
    private PreferencesSheetPane pane;

    public PreferencesSheet(String name, String title) {
	this.name = name;
	this.title = title;
    }

    public PreferencesSheetPane getPane() {
	if (pane == null) {
	    pane = createPane();
	}
	return pane;
    }

    protected abstract PreferencesSheetPane createPane();

    public abstract void focusPane();

    public abstract void fillPane(Preferences preferences);

    public abstract boolean validatePane(Preferences preferences);

    public abstract void applyPreferences(Preferences preferences);
}
