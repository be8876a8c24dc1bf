// Stand-in for the editor's URL helpers.
package com.obdelio.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/** URL helpers. */

public final class URLUtil
{
    /** Returns the local file of a "file:" URL, else null. */
    public static File urlToFile(URL url) {
	if (!"file".equals(url.getProtocol())) {
	    return null;
	}
	try {
	    return new File(url.toURI());
	} catch (URISyntaxException e) {
	    return null;
	}
    }

    /** Returns the last segment of the URL's path, or null if there is none. */
    public static String getBaseName(URL url) {
	String path = url.getPath();
	String baseName = path.substring(path.lastIndexOf('/') + 1);
	return baseName.isEmpty() ? null : baseName;
    }
}
