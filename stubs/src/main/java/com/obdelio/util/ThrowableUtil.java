// Stand-in for the editor's exception helpers.
package com.obdelio.util;

/** Exception helpers. */

public final class ThrowableUtil
{
    /** Returns the class and message of the throwable and of each of its causes. */
    public static String detailedReason(Throwable throwable) {
	StringBuilder sb = new StringBuilder();
	for (Throwable t = throwable; t != null; t = t.getCause()) {
	    if (t != throwable) {
		sb.append("; caused by ");
	    }
	    sb.append(t.getClass().getName());
	    sb.append(": ");
	    sb.append(t.getMessage());
	}
	return sb.toString();
    }
}
