// Stand-in for the editor's options sheet pane.
package com.obdelio.guiutil;

import java.awt.LayoutManager;
import javax.swing.JPanel;

/** The pane of a PreferencesSheet. */

public class PreferencesSheetPane extends JPanel
{
    public PreferencesSheetPane(LayoutManager layout) {
	super(layout);
    }
}
