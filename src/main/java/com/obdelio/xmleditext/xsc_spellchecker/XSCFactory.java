/*
 * Builds spell checkers for the editor from dictionary archives and the option flags held on this
 * object. Dictionaries are first declared by name and URL into dictionaryDecls. The first
 * listLanguages or newSpellChecker call then creates the shared DictionaryManager, merges those
 * declarations with archives found on the class path, and builds a sorted language list. After
 * that point no more declarations are accepted. Each new checker gets the current flags, which
 * setPreferences or XSCOptions update, and its personal dictionaries are queued and saved while it
 * is configured.
 */
package com.obdelio.xmleditext.xsc_spellchecker;

import com.obdelio.guiutil.PreferencesSheet;
import com.obdelio.spellcheck.engine.DictionaryManager;
import com.obdelio.spellcheck.engine.DictionaryManagerItem;
import com.obdelio.spellcheck.engine.SpellChecker;
import com.obdelio.util.FileUtil;
import com.obdelio.util.Log;
import com.obdelio.util.Preferences;
import com.obdelio.util.StringList;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;
import com.obdelio.xmledit.spellchecker.LanguageInfo;
import com.obdelio.xmledit.spellchecker.SpellCheckerFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Implementation of the ObdeLio Spell Check spell checker. */

public final class XSCFactory implements SpellCheckerFactory
{
    /**
     * Name and location of one dictionary; names produced by scanning archives end in "/default",
     * while declareDictionary accepts any name.
     */
    public static final class DictionaryDecl {
        public final String name;
        public final URL url;

        public DictionaryDecl(String name, URL url) {
            this.name = name;
            this.url = url;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("DictionaryDecl[name=");
            sb.append(name);
            sb.append(", url=");
            sb.append(url);
            sb.append(']');
            return sb.toString();
        }
    }

    /**
     * Kept only so getPreferences can return it; the flags are read from it once, by
     * applyPreferences.
     */
    private Preferences preferences;
    private String personalDictionaryPath;
    /**
     * Keyed by dictionary name, so a later declaration with the same name replaces the earlier
     * one.
     */
    private HashMap<String,DictionaryDecl> dictionaryDecls;
    /**
     * Null until initDictionaryManager runs; once set, the declare methods throw
     * IllegalStateException.
     */
    private DictionaryManager dictionaryManager;
    /**
     * Starts as the empty list, so listLanguages returns an empty array if initialization fails
     * before the list is built.
     */
    private LanguageInfo[] languageInfo;
    /**
     * Used as an identity set of checkers whose personal dictionaries still need saving; key and
     * value are the same object, compared by reference.
     */
    private IdentityHashMap<SpellChecker,SpellChecker> 
	nonSavedPersonalDictionaries;

    /**
     * These field defaults hold until setPreferences is called; note that ignoreMixedCase starts
     * false here while applyPreferences defaults it to true.
     */
    private boolean ignoreCase = false;
    private boolean ignoreMixedCase = false;
    private boolean ignoreDigits = true;
    private boolean ignoreURL = true;
    private boolean ignoreDuplicates = false;
    private boolean checkPunctuation = false;
    private boolean allowCompound = true;
    private boolean allowPrefixes = true;
    private boolean allowFileExtensions = true;
    private boolean maxSuggestionForce = false;

    /**
     * Creates a new instance of <code><i>this</i></code>.
     */
    public XSCFactory() {
	dictionaryDecls = new HashMap<String,DictionaryDecl>();
	languageInfo = LanguageInfo.EMPTY_LIST;
        nonSavedPersonalDictionaries =
            new IdentityHashMap<SpellChecker,SpellChecker>();
    }

    // -----------------------------------------------------------------------
    // Configuration
    // -----------------------------------------------------------------------

    public void setIgnoreCase(boolean ignoreCase) {
	this.ignoreCase = ignoreCase;
    }

    public boolean getIgnoreCase() {
	return ignoreCase;
    }

    public void setIgnoreMixedCase(boolean ignoreMixedCase) {
	this.ignoreMixedCase = ignoreMixedCase;
    }

    public boolean getIgnoreMixedCase() {
	return ignoreMixedCase;
    }

    public void setIgnoreDigits(boolean ignoreDigits) {
	this.ignoreDigits = ignoreDigits;
    }

    public boolean getIgnoreDigits() {
	return ignoreDigits;
    }

    public void setIgnoreURL(boolean ignoreURL) {
	this.ignoreURL = ignoreURL;
    }

    public boolean getIgnoreURL() {
	return ignoreURL;
    }

    public void setIgnoreDuplicates(boolean ignoreDuplicates) {
	this.ignoreDuplicates = ignoreDuplicates;
    }

    public boolean getIgnoreDuplicates() {
	return ignoreDuplicates;
    }

    public void setCheckPunctuation(boolean checkPunctuation) {
	this.checkPunctuation = checkPunctuation;
    }

    public boolean getCheckPunctuation() {
	return checkPunctuation;
    }

    public void setAllowCompound(boolean allowCompound) {
	this.allowCompound = allowCompound;
    }

    public boolean getAllowCompound() {
	return allowCompound;
    }

    public void setAllowPrefixes(boolean allowPrefixes) {
	this.allowPrefixes = allowPrefixes;
    }

    public boolean getAllowPrefixes() {
	return allowPrefixes;
    }

    public void setAllowFileExtensions(boolean allowFileExtensions) {
	this.allowFileExtensions = allowFileExtensions;
    }

    public boolean getAllowFileExtensions() {
	return allowFileExtensions;
    }

    public void setMaxSuggestionForce(boolean maxSuggestionForce) {
	this.maxSuggestionForce = maxSuggestionForce;
    }

    public boolean getMaxSuggestionForce() {
	return maxSuggestionForce;
    }

    /**
     * @see #declareDictionary
     */
    public boolean declareDictionaries(File dicDir) throws IOException {
	// initDictionaryManager reads dictionaryDecls only once, so a declaration made afterwards
	// would never reach the manager.
	if (dictionaryManager != null) {
	    throw new IllegalStateException("dictionaryManager already initialized");
	}

	// The File is turned into a URL here, and addDictionaryDecls maps it back to a File to open it
	// as a zip archive.
	return addDictionaryDecls(FileUtil.fileToURL(dicDir), dictionaryDecls);
    }

    /**
     * @see #declareDictionary
     */
    public boolean declareDictionaries(URL dicDir) throws IOException {
	if (dictionaryManager != null) {
	    throw new IllegalStateException("dictionaryManager already initialized");
	}

	return addDictionaryDecls(dicDir, dictionaryDecls);
    }

    public void declareDictionary(String name, URL url) {
	if (dictionaryManager != null) {
	    throw new IllegalStateException("dictionaryManager already initialized");
	}

	dictionaryDecls.put(name, new DictionaryDecl(name, url));
    }

    /**
     * A URL that maps to a local file is opened as a zip, and each "/default" entry in it is
     * declared. Any other URL is treated as a single archive whose file name gives the dictionary
     * root. Returns whether the map gained an entry.
     */
    private static boolean addDictionaryDecls(URL dicDir, 
	Map<String,DictionaryDecl> map) throws IOException
    {
	boolean modified;

	File dicFile = URLUtil.urlToFile(dicDir);
	if (dicFile == null) {
	    modified = addDictionaryDecl(dicDir, map);
	} else {
	    modified = addDictionaryDecls(dicFile, dicDir, map);
	}

	return modified;
    }

    /**
     * For example, a URL ending in "fr.dar" gives root "fr", so the entry "fr/default" is declared
     * at "jar:<url>!/fr/default". It returns false when the file name has no recognized suffix.
     */
    private static boolean addDictionaryDecl(URL dicFile, Map<String,DictionaryDecl> map) {
	boolean modified = false;

	String baseName = getDictionaryRootName(dicFile);
	if (baseName != null) {
	    URL url = null;
	    String name = baseName + "/default";

	    try {
		StringBuilder sb = new StringBuilder();
		sb.append("jar:");
		sb.append(dicFile.toExternalForm());
		sb.append("!/");
		sb.append(name);

		url = new URL(sb.toString());
	    } catch (MalformedURLException e) {
	    }

	    // A malformed URL was swallowed above, leaving url null, so nothing is declared for it.
	    if (url != null) {
		map.put(name, new DictionaryDecl(name, url));	
		modified = true;
	    } 
	}

	return modified;
    }

    /**
     * Strips ".dar" or "__dar.jar" from the URL's base name, so "de__dar.jar" gives "de". A bare
     * ".dar" would leave an empty root, which becomes null like any name without a suffix.
     */
    private static String getDictionaryRootName(URL dicFile) {
	String name = null;

	String baseName = URLUtil.getBaseName(dicFile);
	if (baseName != null) {
	    if (baseName.endsWith(".dar")) {
		name = baseName.substring(0, baseName.length()-4);
	    } else if (baseName.endsWith("__dar.jar")) {
		name = baseName.substring(0, baseName.length()-9);
	    }
	}
	if (name != null && name.length() == 0) {
	    name = null;
	}

	return name;
    }

    /**
     * Only entries ending in "/default" with at least one character before it qualify. For
     * example, entry "en-GB/default" is stored under that full key at
     * "jar:<dicURL>!/en-GB/default". The "/default" suffix is removed from the language names
     * later, in initDictionaryManager.
     */
    private static boolean addDictionaryDecls(File dicDir, URL dicURL,
	Map<String,DictionaryDecl> map) throws IOException
    {
	boolean modified = false;

	ZipFile zip = new ZipFile(dicDir);
	String sdicURL = dicURL.toExternalForm();

	try {
	    Enumeration<? extends ZipEntry> entries = zip.entries();
	    while (entries.hasMoreElements()) {
		ZipEntry entry = entries.nextElement();
		String name = entry.getName();

		if (!(name.length() > 8 && name.endsWith("/default"))) {
		    continue;
		}

		URL url = null;

		try {
		    StringBuilder sb = new StringBuilder();
		    sb.append("jar:");
		    sb.append(sdicURL);
		    sb.append("!/");
		    sb.append(name);

		    url = new URL(sb.toString());
		} catch (MalformedURLException e) {
		}

		if (url != null) {
		    map.put(name, new DictionaryDecl(name, url));	
		    modified = true;
		}
	    }
	} finally {
	    // Closes the archive even when reading entries throws.
	    zip.close();
	}

	return modified;
    }

    /** Returns the dictionaries declared so far. */
    public DictionaryDecl[] getDeclaredDictionaries() {
	// The order follows the HashMap, so callers must not rely on it.
	DictionaryDecl[] array = 
	    new DictionaryDecl[dictionaryDecls.size()];
	dictionaryDecls.values().toArray(array);
	return array;
    }

    /**
     * Calls {@code applyPreferences(preferences)}.
     *
     * @see #applyPreferences
     */
    public void setPreferences(Preferences preferences) {
	this.preferences = preferences;
	applyPreferences(preferences);
    }

    /**
     * Package-private so XSCOptions can call it as well. The keys and defaults must match
     * XSCOptions.OPTION_NAMES and OPTION_DEFAULT_VALUES. New values reach only checkers configured
     * afterwards, either by newSpellChecker or by resetSpellChecker.
     */
    void applyPreferences(Preferences preferences) {
	ignoreCase = preferences.getBoolean("xsc.ignoreCase", false);
	ignoreMixedCase = 
	    preferences.getBoolean("xsc.ignoreMixedCase", true);
	ignoreDigits = preferences.getBoolean("xsc.ignoreDigits", true);
	ignoreURL = preferences.getBoolean("xsc.ignoreURL", true);
	ignoreDuplicates = 
	    preferences.getBoolean("xsc.ignoreDuplicates", false);
	checkPunctuation = 
	    preferences.getBoolean("xsc.checkPunctuation", false);
	allowCompound = preferences.getBoolean("xsc.allowCompound", true);
	allowPrefixes = preferences.getBoolean("xsc.allowPrefixes", true);
	allowFileExtensions =
	    preferences.getBoolean("xsc.allowFileExtensions", true);
	maxSuggestionForce =
	    preferences.getBoolean("xsc.maxSuggestionForce", false);
    }

    public Preferences getPreferences() {
	return preferences;
    }

    /**
     * Pathname of the personal dictionary directory.
     *
     * If set to null, personal dictionaries are not saved.
     */
    public void setPersonalDictionaryPath(String path) {
	this.personalDictionaryPath = path;
    }

    /**
     * @see #setPersonalDictionaryPath
     */
    public String getPersonalDictionaryPath() {
	return personalDictionaryPath;
    }

    public String getName() {
	return "ObdeLio Spell Checker";
    }

    public String getDescription() {
	return Msg.msg("description");
    }

    public PreferencesSheet getPreferencesSheet() {
	return new XSCOptions(this);
    }

    public LanguageInfo[] listLanguages() {
	// Lazy initialization; a failure is logged and whatever languageInfo holds is returned.
	if (dictionaryManager == null) {
	    try {
		initDictionaryManager();
	    } catch (Exception e) {
		logError(e);
	    }
	}

	return languageInfo;
    }

    public com.obdelio.xmledit.spellchecker.SpellChecker newSpellChecker() {
	SpellChecker sc = null;

	try {
	    sc = newConfiguredSpellChecker();
	} catch (Exception e) {
	    logError(e);
	}

	// Null means creation failed and was logged. Otherwise the engine checker is wrapped in XSC,
	// which keeps a reference back to this factory.
	return (sc == null) ? null : new XSC(sc, this);
    }

    private SpellChecker newConfiguredSpellChecker() throws Exception {
	if (dictionaryManager == null) {
	    initDictionaryManager();
	}

	// Every checker shares the single dictionaryManager.
	SpellChecker sc = new SpellChecker(dictionaryManager);

	if (personalDictionaryPath != null) {
	    sc.setPersonalDictionaryPath(personalDictionaryPath);
	}
	
	sc.setAutoReplace(true);
	configureSpellChecker(sc);

	boolean foundEnglish = false;

	// The plain "en" code wins. Otherwise the first entry of the sorted list is selected, and if
	// the list is empty no language is selected.
	for (LanguageInfo info : languageInfo) {
	    // Select "en" rather than, say, "en-US".
	    if ("en".equals(info.code)) {
		sc.setSelectedLanguage("en");	    
		foundEnglish = true;
		break;
	    }
	}
	
	if (!foundEnglish && languageInfo.length > 0) {
	    sc.setSelectedLanguage(languageInfo[0].code);
	}

	return sc;
    }

    private void initDictionaryManager() throws Exception {
	// Class-path archives whose root is listed here are skipped during the scan. Such dictionaries
	// can only come in through dictionaryDecls.
	String[] standardDicDirs = {
	    "en",
	    "en-CA",
	    "en-GB",
	    "en-US",
	    "fr",
	    "fr-BE",
	    "fr-CA",
	    "fr-CH",
	    "de",
	    "es",
	    "it",
	    "pt",
	    "pt-PT",
	    "pt-BR",
	    "nl",
	    "nl-NL",
	    "nl-BE",
	    "sv",
	    "sk",
	    "it",
	    "cs",
	    "ru",
	    "pl",
	    "hi"
	};

	// Assigned before any step that can throw, so after a failure the manager stays non-null and
	// the lazy initialization is not attempted again.
	dictionaryManager = new DictionaryManager();
	HashMap<String,DictionaryDecl> decls = new HashMap<String,DictionaryDecl>();

	// Scan autonomous dictionaries in classpath. Get rid of standard
	// dictionaries though.
	ClassLoader loader = XSCFactory.class.getClassLoader();
	// Only a URLClassLoader exposes its URLs; with any other loader the class-path scan is
	// skipped.
	if (loader instanceof URLClassLoader) {
	    URLClassLoader ucl = (URLClassLoader)loader;
	    URL[] urls = ucl.getURLs();

	    for (URL url : urls) {
		// For example, a class-path entry "fr__dar.jar" gives root "fr", which is standard and
		// skipped, while "ca.dar" would be scanned.
		String baseName = getDictionaryRootName(url);
		if (baseName != null && 
		    !StringList.contains(standardDicDirs, baseName)) {
		    addDictionaryDecls(url, decls);
		}
	    }
	}

	// Explicit declarations are added after the scanned ones, so they win when both use the same
	// name.
	if (dictionaryDecls.size() > 0) {
	    for (DictionaryDecl decl : dictionaryDecls.values()) {
		decls.put(decl.name, decl);
	    }
	}
	
	if (decls.size() > 0) {
	    for (DictionaryDecl decl : decls.values()) {
		dictionaryManager.defineDictionary(decl.name, decl.url);
	    }
	}

	DictionaryManagerItem[] dmItems = 
	    dictionaryManager.listLanguages();
	int nItems = dmItems.length;
	LanguageInfo[] lInfos = new LanguageInfo[nItems];
	
	for (int i = 0; i < nItems; ++i) {
	    DictionaryManagerItem dmItem = dmItems[i];

	    // Strip dictionary name of trailing "/default".

	    String name = dmItem.name;

	    // Turns "en-GB/default" into "en-GB", the same 8 characters that the zip scan required.
	    // The shortened name is also written back onto the manager's item.
	    if (name.endsWith("/default")) {
		name = name.substring(0, name.length()-8);
		dmItem.name = name;
	    }

	    lInfos[i] = new LanguageInfo(name, dmItem.english, dmItem.local);
	}
	
	if (nItems > 1) {
	    // Uses LanguageInfo's natural ordering; newConfiguredSpellChecker falls back to element 0
	    // of this sorted array.
	    Arrays.sort(lInfos);
	}
	
	this.languageInfo = lInfos;
    }
    
    private void configureSpellChecker(SpellChecker sc) {
	sc.setIgnoreCase(ignoreCase);
	sc.setIgnoreMixedCase(ignoreMixedCase);
	sc.setIgnoreDigits(ignoreDigits);
	sc.setIgnoreURL(ignoreURL);
	sc.setIgnoreDuplicates(ignoreDuplicates);
	sc.setCheckPunctuation(checkPunctuation);
	sc.setAllowCompound(allowCompound);
	sc.setAllowPrefixes(allowPrefixes);
	sc.setAllowFileExtensions(allowFileExtensions);

	// The suggestion force is 5 when maxSuggestionForce is set and 3 otherwise.
	sc.setSuggestionForce(maxSuggestionForce ? 5 : 3);

	// Save personal dictionaries as soon as they need saving.

	mustSavePersonalDictionaries(sc);
	// Saves every queued checker, not only sc, which empties the queue each time a checker is
	// configured.
	savePersonalDictionaries();
    }

    public void resetSpellChecker(com.obdelio.xmledit.spellchecker.SpellChecker sc) {
	// Casts to XSC, so this only works with checkers returned by newSpellChecker; any other
	// implementation throws ClassCastException.
	configureSpellChecker(((XSC)sc).checker);
    }

    void logError(Exception e) {
	Log log = Log.getLog(Msg.msg("logName"));
	log.error(ThrowableUtil.detailedReason(e));
    }
    
    /**
     * Does nothing when personalDictionaryPath is null; queuing the same checker twice keeps a
     * single entry.
     */
    void mustSavePersonalDictionaries(SpellChecker sc) {
        if (personalDictionaryPath == null) {
            // Personal dictionaries are not saved.
            return;
        }

	nonSavedPersonalDictionaries.put(sc, sc);
    }
    
    private void savePersonalDictionaries() {
        if (personalDictionaryPath == null) {
            return;
        }

	// Do not keep references to SpellChecker after savePersonalDictionaries().

	int nSpellCheckers = nonSavedPersonalDictionaries.size();
	if (nSpellCheckers == 0) {
	    return;
	}

	// The queue is copied and cleared before saving, so a checker whose save fails is logged but
	// not queued again.
	SpellChecker[] spellCheckers = new SpellChecker[nSpellCheckers];
	nonSavedPersonalDictionaries.values().toArray(spellCheckers);
	nonSavedPersonalDictionaries.clear();

	// With more than one checker, the whole pass runs twice; for example, 3 checkers give 6 save
	// calls.
	int maxTries = (nSpellCheckers > 1) ? 2 : 1;

	for (int i = 0; i < maxTries; ++i) {
	    for (int j = 0; j < nSpellCheckers; ++j) {
		try {
		    spellCheckers[j].savePersonalDictionaries();
		} catch (Exception e) {
		    logError(e);
		}
	    }
	}
    }
}
