// Stand-in for the editor's dialog helpers.
package com.obdelio.guiutil;

import java.awt.GridLayout;
import javax.swing.border.EmptyBorder;

/** Layouts and borders sized in pixels. */

public final class DialogUtil
{
    public static GridLayout pxGridLayout(int rows, int columns, int hgap, int vgap) {
	return new GridLayout(rows, columns, hgap, vgap);
    }

    public static EmptyBorder pxEmptyBorder(int top, int left, int bottom, int right) {
	return new EmptyBorder(top, left, bottom, right);
    }
}
