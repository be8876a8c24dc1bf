// Stand-in for the editor's file helpers.
package com.obdelio.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/** File helpers. */

public final class FileUtil
{
    public static URL fileToURL(File file) throws MalformedURLException {
	return file.toURI().toURL();
    }
}
