/*
 * Shows one check box per XSCFactory option, loads the boxes from preferences, and writes them
 * back. createPane must run before focusPane, fillPane or validatePane, because it creates the
 * boxes those methods use. applyPreferences then hands the stored values to the factory.
 */
package com.obdelio.xmleditext.xsc_spellchecker;

import com.obdelio.guiutil.DialogUtil;
import com.obdelio.guiutil.PreferencesSheet;
import com.obdelio.guiutil.PreferencesSheetPane;
import com.obdelio.util.Preferences;

import javax.swing.JCheckBox;

/** PreferencesSheet for configuring options of a XSCFactory. */

public final class XSCOptions extends PreferencesSheet
{
    public final XSCFactory factory;
    private JCheckBox[] options;

    /**
     * OPTION_NAMES[i], OPTION_DEFAULT_VALUES[i] and options[i] belong together, so both arrays
     * must keep the same length and order. Each key also serves as the Msg key for its box label.
     */
    private static final String[] OPTION_NAMES =
    {
	"xsc.ignoreCase",
	"xsc.ignoreMixedCase",
	"xsc.ignoreDigits",
	"xsc.ignoreURL",
	"xsc.ignoreDuplicates",
	"xsc.checkPunctuation",
	"xsc.allowCompound",
	"xsc.allowPrefixes",
	"xsc.allowFileExtensions",
	"xsc.maxSuggestionForce"
    };

    private static final boolean[] OPTION_DEFAULT_VALUES =
    {
	false,
	true,
	true,
	true,
	false,
	false,
	true,
	true,
	true,
	false
    };
    
    public XSCOptions(XSCFactory factory) {
	super("xsc", factory.getName());

	// Only the array is allocated here; its boxes stay null until createPane.
	options = new JCheckBox[OPTION_NAMES.length];
	this.factory = factory;
    }

    protected PreferencesSheetPane createPane() {
	// A grid with any number of rows and one column, so each check box takes its own row.
	PreferencesSheetPane pane = 
	    new PreferencesSheetPane(DialogUtil.pxGridLayout(0, 1, 5, 5));

	pane.setBorder(DialogUtil.pxEmptyBorder(5, 5, 5, 5));

	for (int i = 0; i < OPTION_NAMES.length; ++i) {
	    options[i] = new JCheckBox(Msg.msg(OPTION_NAMES[i]));
	    pane.add(options[i]);
	}

	return pane;
    }

    public void focusPane() {
	options[0].requestFocus();
    }

    public void fillPane(Preferences preferences) {
	for (int i = 0; i < OPTION_NAMES.length; ++i) {
	    options[i].setSelected(
		preferences.getBoolean(OPTION_NAMES[i], OPTION_DEFAULT_VALUES[i]));
	}
    }

    public boolean validatePane(Preferences preferences) {
	for (int i = 0; i < OPTION_NAMES.length; ++i) {
	    preferences.putBoolean(OPTION_NAMES[i], options[i].isSelected());
	}

	// Always accepts, since a check box cannot hold an invalid value.
	return true;
    }

    public void applyPreferences(Preferences preferences) {
	factory.applyPreferences(preferences);
    }
}
