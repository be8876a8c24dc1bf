/*
 * These tests drive XSCFactory as the editor would, through its declaring, listing, options sheet,
 * checking, resetting and logging calls. Before each test, a zip of word lists is written into a
 * fresh temporary folder, and each test builds its own factory over it. Most tests use the factory
 * helper, which declares the archive, sets empty preferences and then the personal folder, in that
 * order. Nothing is shared between tests except the process-wide logger, which is why
 * logsWhyACheckerCannotBeBuilt removes its handler again.
 */
package com.obdelio.xmleditext.xsc_spellchecker;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.guiutil.PreferencesSheet;
import com.obdelio.guiutil.PreferencesSheetPane;
import com.obdelio.util.Preferences;
import com.obdelio.xmledit.spellchecker.LanguageInfo;
import com.obdelio.xmledit.spellchecker.SpellChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The factory's jobs, called as the editor calls them. */

class XSCFactoryTest
{
    /**
     * JUnit gives each test its own empty folder, so archives and personal word files from one
     * test never reach another.
     */
    @TempDir
    File dir;
    File dictionaries;

    @BeforeEach
    void writeDictionaries() throws IOException {
	// Only en/default and fr/default are expected to become dictionaries here; the entry notes is
	// not declared, as declaresDictionaries checks.
	dictionaries = archive("dics.dar", "fr/default", "le\nchat\nest\nnoir\n",
			       "en/default", "the\ncat\nis\nblack\n", "notes", "");
    }

    /** Writes a zip holding, for each pair of arguments, an entry and its text. */
    private File archive(String name, String... entries) throws IOException {
	File file = new File(dir, name);
	try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
	    // Arguments are read as name and text pairs, so an odd count throws
	    // ArrayIndexOutOfBoundsException on the last name.
	    for (int i = 0; i < entries.length; i += 2) {
		zip.putNextEntry(new ZipEntry(entries[i]));
		zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
	    }
	}
	return file;
    }

    private XSCFactory factory(String personalDictionaryPath) throws IOException {
	XSCFactory factory = new XSCFactory();
	factory.declareDictionaries(dictionaries);
	factory.setPreferences(new Preferences());
	factory.setPersonalDictionaryPath(personalDictionaryPath);
	return factory;
    }

    @Test
    void describesItselfFromTheBundle() {
	assertTrue(new XSCFactory().getDescription().startsWith("Checks the spelling"));
    }

    @Test
    void declaresDictionaries() throws IOException {
	XSCFactory factory = new XSCFactory();
	// Declaring an archive gives true when it yields dictionaries and false when it yields none,
	// as with notes/readme. A missing file throws IOException.
	assertTrue(factory.declareDictionaries(dictionaries));
	assertFalse(factory.declareDictionaries(archive("none.dar", "notes/readme", "")));
	assertThrows(IOException.class,
		     () -> factory.declareDictionaries(new File(dir, "missing.dar")));
	// The name xx/default is expected from the file name xx__dar.jar alone, since the test serves
	// nothing at that URL.
	assertTrue(factory.declareDictionaries(new URL("http://localhost/dics/xx__dar.jar")));

	Map<String,String> declared = new TreeMap<String,String>();
	for (XSCFactory.DictionaryDecl decl : factory.getDeclaredDictionaries()) {
	    declared.put(decl.name, decl.url.toString());
	}
	assertEquals("[en/default, fr/default, xx/default]", declared.keySet().toString());
	// A declared dictionary is addressed as an entry inside its archive, for example
	// jar:file:/…/dics.dar!/fr/default.
	assertEquals("jar:" + dictionaries.toURI() + "!/fr/default", declared.get("fr/default"));
	assertEquals("jar:http://localhost/dics/xx__dar.jar!/xx/default",
		     declared.get("xx/default"));

	// After languages have been listed, a further declaration throws IllegalStateException, so all
	// declarations must come first.
	factory.listLanguages();
	assertThrows(IllegalStateException.class,
		     () -> factory.declareDictionary("de/default", dictionaries.toURI().toURL()));
    }

    @Test
    void listsLanguagesSortedByCode() throws IOException {
	XSCFactory factory = factory(null);
	// de is declared last but is expected first, so listing sorts by code rather than by
	// declaration order.
	factory.declareDictionary("de/default", dictionaries.toURI().toURL());
	LanguageInfo[] languages = factory.listLanguages();
	assertEquals(3, languages.length);
	assertEquals("de", languages[0].code);
	assertEquals("en", languages[1].code);
	assertEquals("fr", languages[2].code);
	assertEquals("French", languages[2].english);
	assertEquals("français", languages[2].local);
    }

    @Test
    void readsPreferencesWithTheirFallbacks() {
	Preferences preferences = new Preferences();
	// Only ignoreDuplicates is stored. The true for ignoreMixedCase and the false for ignoreCase
	// are the factory's fallbacks for absent keys.
	preferences.putBoolean("xsc.ignoreDuplicates", true);
	XSCFactory factory = new XSCFactory();
	factory.setPreferences(preferences);
	assertTrue(factory.getIgnoreDuplicates());
	assertTrue(factory.getIgnoreMixedCase());
	assertFalse(factory.getIgnoreCase());
    }

    @Test
    void optionsSheetFillsWritesAndApplies() {
	Preferences preferences = new Preferences();
	preferences.putBoolean("xsc.ignoreDuplicates", true);
	XSCFactory factory = new XSCFactory();
	factory.setPreferences(preferences);

	PreferencesSheet sheet = factory.getPreferencesSheet();
	PreferencesSheetPane pane = sheet.getPane();
	sheet.fillPane(preferences);
	// The indexes depend on the order in which the sheet adds its components: 0 is ignore case and
	// 4 is ignore repeated words.
	assertEquals(10, pane.getComponentCount());
	JCheckBox ignoreCase = (JCheckBox) pane.getComponent(0);
	JCheckBox ignoreDuplicates = (JCheckBox) pane.getComponent(4);
	assertEquals("Ignore repeated words", ignoreDuplicates.getText());
	assertTrue(ignoreDuplicates.isSelected());
	assertFalse(ignoreCase.isSelected());

	ignoreCase.setSelected(true);
	// A pane that passes validation changes nothing in the factory yet; only applyPreferences
	// turns ignoreCase on.
	assertTrue(sheet.validatePane(preferences));
	assertFalse(factory.getIgnoreCase());
	sheet.applyPreferences(preferences);
	assertTrue(factory.getIgnoreCase());
    }

    @Test
    void checksTextInTheChosenLanguage() throws IOException {
	SpellChecker checker = factory(null).newSpellChecker();
	assertEquals("en", checker.getLanguage());
	// From 0, the misspelled blak spans 0 to 4. From 4 it is skipped, and the second cat, at 9 to
	// 12, is reported as a repeat because repeats are flagged by default.
	assertArrayEquals(new int[] { 0, 4 }, checker.check("blak cat cat", 0));
	assertArrayEquals(new int[] { 9, 12 }, checker.check("blak cat cat", 4));
	assertTrue(Arrays.asList(checker.getSuggestions("blak")).contains("black"));

	checker.setLanguage("fr");
	// Null means no word at or after from was reported.
	assertNull(checker.check("le chat est noir", 0));
	assertArrayEquals(new int[] { 3, 6 }, checker.check("le cat", 0));
    }

    @Test
    void ignoresDuplicatesWhenAsked() throws IOException {
	XSCFactory factory = factory(null);
	factory.setIgnoreDuplicates(true);
	assertNull(factory.newSpellChecker().check("the cat cat", 0));
    }

    @Test
    void resetAppliesChangedPreferences() throws IOException {
	XSCFactory factory = factory(null);
	SpellChecker checker = factory.newSpellChecker();
	// abc1 passes at first because digit words are ignored by default. New preferences reach an
	// existing checker only through resetSpellChecker.
	assertNull(checker.check("abc1", 0));

	Preferences preferences = new Preferences();
	preferences.putBoolean("xsc.ignoreDigits", false);
	factory.setPreferences(preferences);
	assertNull(checker.check("abc1", 0));
	factory.resetSpellChecker(checker);
	assertArrayEquals(new int[] { 0, 4 }, checker.check("abc1", 0));
    }

    @Test
    void savesPersonalWordsOnlyWithAFolder() throws IOException {
	String folder = new File(dir, "personal").getPath();
	XSCFactory factory = factory(folder);
	SpellChecker checker = factory.newSpellChecker();
	checker.addToPersonalDictionary("xsclio");
	assertNull(checker.check("xsclio", 0));
	// Resetting writes xsclio into the personal folder.
	factory.resetSpellChecker(checker);

	// With the path cleared, obdelio is never written. A fresh factory on the same folder accepts
	// xsclio but flags obdelio at 0 to 7.
	factory.setPersonalDictionaryPath(null);
	checker.addToPersonalDictionary("obdelio");
	factory.resetSpellChecker(checker);

	SpellChecker other = factory(folder).newSpellChecker();
	assertNull(other.check("xsclio", 0));
	assertArrayEquals(new int[] { 0, 7 }, other.check("obdelio", 0));
    }

    @Test
    void logsWhyACheckerCannotBeBuilt() throws IOException {
	List<String> messages = new ArrayList<String>();
	// This uses the same log name that the plug-in reads from its bundle, so the handler sees the
	// plug-in's errors.
	Logger logger = Logger.getLogger(Msg.msg("logName"));
	Handler handler = new Handler() {
	    public void publish(LogRecord record) {
		messages.add(record.getMessage());
	    }

	    public void flush() {
	    }

	    public void close() {
	    }
	};
	logger.addHandler(handler);

	XSCFactory factory = new XSCFactory();
	// The URL points into an archive that does not exist. Building the checker must then give null
	// and log exactly one message.
	factory.declareDictionary("en/default",
	    new URL("jar:" + new File(dir, "missing.dar").toURI() + "!/en/default"));
	try {
	    assertNull(factory.newSpellChecker());
	} finally {
	    // The handler is removed even when an assertion fails, since the logger outlives the test.
	    logger.removeHandler(handler);
	}
	assertEquals(1, messages.size());
	// The message should carry an exception class name followed by ": " and the missing file's
	// name.
	assertTrue(messages.get(0).contains("Exception: "), messages.get(0));
	assertTrue(messages.get(0).contains("missing.dar"), messages.get(0));
    }
}
