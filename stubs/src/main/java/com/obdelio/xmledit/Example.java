// Stands in for the XML editor: loads the plug-in as the editor does and checks standard input.
package com.obdelio.xmledit;

import com.obdelio.guiutil.PreferencesSheet;
import com.obdelio.util.Preferences;
import com.obdelio.xmledit.spellchecker.LanguageInfo;
import com.obdelio.xmledit.spellchecker.SpellChecker;
import com.obdelio.xmledit.spellchecker.SpellCheckerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JOptionPane;

/**
 * Arguments: PLUGIN_JAR DICTIONARY_FOLDER PERSONAL_FOLDER [--options]. Each line read is checked,
 * but ":CODE" selects a language and "+WORD" adds a word to the personal dictionary.
 */

public final class Example
{
    public static void main(String[] args) throws Exception {
	File[] dictionaries = new File(args[1]).listFiles();
	Arrays.sort(dictionaries);

	List<URL> urls = new ArrayList<URL>();
	urls.add(new File(args[0]).toURI().toURL());
	for (File file : dictionaries) {
	    if (file.getName().endsWith("__dar.jar")) {
		urls.add(file.toURI().toURL());
	    }
	}
	ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
						Example.class.getClassLoader());
	SpellCheckerFactory factory = (SpellCheckerFactory) loader
	    .loadClass("com.obdelio.xmleditext.xsc_spellchecker.XSCFactory")
	    .getConstructor().newInstance();

	Method declare = factory.getClass().getMethod("declareDictionaries", File.class);
	for (File file : dictionaries) {
	    if (file.getName().endsWith(".dar")) {
		declare.invoke(factory, file);
	    }
	}
	Preferences preferences = new Preferences();
	factory.setPreferences(preferences);
	factory.setPersonalDictionaryPath(args[2]);

	System.out.println(factory.getName() + ": " + factory.getDescription());
	for (LanguageInfo info : factory.listLanguages()) {
	    System.out.println(info.code + "\t" + info.english + "\t" + info.local);
	}

	SpellChecker checker = factory.newSpellChecker();
	if (args.length > 3 && args[3].equals("--options")) {
	    PreferencesSheet sheet = factory.getPreferencesSheet();
	    sheet.getPane();
	    sheet.fillPane(preferences);
	    int answer = JOptionPane.showConfirmDialog(null, sheet.getPane(), sheet.title,
		JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
	    if (answer == JOptionPane.OK_OPTION && sheet.validatePane(preferences)) {
		sheet.applyPreferences(preferences);
		factory.resetSpellChecker(checker);
	    }
	}

	BufferedReader in =
	    new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
	for (String line = in.readLine(); line != null; line = in.readLine()) {
	    if (line.startsWith(":")) {
		checker.setLanguage(line.substring(1));
	    } else if (line.startsWith("+")) {
		checker.addToPersonalDictionary(line.substring(1));
	    } else {
		for (int[] at = checker.check(line, 0); at != null; at = checker.check(line, at[1])) {
		    String word = line.substring(at[0], at[1]);
		    System.out.println(at[0] + "-" + at[1] + " " + word + ": "
				       + String.join(", ", checker.getSuggestions(word)));
		}
	    }
	}

	// Configuring the checker again saves the words added to the personal dictionary.
	factory.resetSpellChecker(checker);
	System.exit(0);
    }
}
