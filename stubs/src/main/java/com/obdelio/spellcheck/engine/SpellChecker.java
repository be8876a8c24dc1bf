// Stand-in for the spell-check engine's checker; it hands the word work to Jazzy.
package com.obdelio.spellcheck.engine;

import com.swabunga.spell.engine.Configuration;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;
import com.swabunga.spell.event.StringWordTokenizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Checks text in the selected language of a DictionaryManager. */

public class SpellChecker
{
    private final DictionaryManager dictionaryManager;
    private final Map<String,List<String>> unsavedWords =
	new HashMap<String,List<String>>();
    private String personalDictionaryPath;
    private String selectedLanguage;
    private SpellDictionaryHashMap dictionary;
    private com.swabunga.spell.event.SpellChecker jazzy;

    private boolean ignoreCase;
    private boolean ignoreMixedCase;
    private boolean ignoreDigits;
    private boolean ignoreURL;
    private boolean ignoreDuplicates;
    private boolean checkPunctuation;
    private boolean allowCompound;
    private boolean allowPrefixes;
    private boolean allowFileExtensions;
    private boolean autoReplace;
    private int suggestionForce;

    public SpellChecker(DictionaryManager dictionaryManager) {
	this.dictionaryManager = dictionaryManager;
    }

    public void setPersonalDictionaryPath(String path) {
	personalDictionaryPath = path;
    }

    public void setIgnoreCase(boolean ignoreCase) {
	this.ignoreCase = ignoreCase;
    }

    public void setIgnoreMixedCase(boolean ignoreMixedCase) {
	this.ignoreMixedCase = ignoreMixedCase;
    }

    public void setIgnoreDigits(boolean ignoreDigits) {
	this.ignoreDigits = ignoreDigits;
    }

    public void setIgnoreURL(boolean ignoreURL) {
	this.ignoreURL = ignoreURL;
    }

    public void setIgnoreDuplicates(boolean ignoreDuplicates) {
	this.ignoreDuplicates = ignoreDuplicates;
    }

    public void setCheckPunctuation(boolean checkPunctuation) {
	this.checkPunctuation = checkPunctuation;
    }

    public void setAllowCompound(boolean allowCompound) {
	this.allowCompound = allowCompound;
    }

    public void setAllowPrefixes(boolean allowPrefixes) {
	this.allowPrefixes = allowPrefixes;
    }

    public void setAllowFileExtensions(boolean allowFileExtensions) {
	this.allowFileExtensions = allowFileExtensions;
    }

    public void setAutoReplace(boolean autoReplace) {
	this.autoReplace = autoReplace;
    }

    public void setSuggestionForce(int suggestionForce) {
	this.suggestionForce = suggestionForce;
    }

    public String getSelectedLanguage() {
	return selectedLanguage;
    }

    /** Loads the word list of that language, with its saved and unsaved personal words. */
    public void setSelectedLanguage(String code) throws IOException {
	DictionaryManagerItem item = dictionaryManager.find(code);
	if (item == null) {
	    throw new IllegalArgumentException("no dictionary named " + code);
	}

	SpellDictionaryHashMap words;
	try (Reader in = new InputStreamReader(item.url.openStream(), StandardCharsets.UTF_8)) {
	    words = new SpellDictionaryHashMap(in);
	}
	File personal = personalDictionaryFile(code);
	if (personal != null && personal.isFile()) {
	    try (Reader in = Files.newBufferedReader(personal.toPath())) {
		words.addDictionary(in);
	    }
	}
	for (String word : unsavedWords.getOrDefault(code, List.of())) {
	    words.addWord(word);
	}

	dictionary = words;
	jazzy = new com.swabunga.spell.event.SpellChecker(words);
	selectedLanguage = code;
    }

    /**
     * Returns the start and end of the first misspelled or repeated word at or after
     * <code>from</code>, or null.
     */
    public int[] check(String text, int from) {
	// Case is left to ignoreCase alone, and repeated words to Check.
	Configuration config = jazzy.getConfiguration();
	config.setBoolean(Configuration.SPELL_IGNOREUPPERCASE, false);
	config.setBoolean(Configuration.SPELL_IGNOREMIXEDCASE, ignoreMixedCase);
	config.setBoolean(Configuration.SPELL_IGNOREDIGITWORDS, ignoreDigits);
	config.setBoolean(Configuration.SPELL_IGNOREINTERNETADDRESSES, ignoreURL);

	Check check = new Check(text, from);
	jazzy.addSpellCheckListener(check);
	try {
	    jazzy.checkSpelling(check);
	} finally {
	    jazzy.removeSpellCheckListener(check);
	}
	return check.found;
    }

    public String[] suggest(String word) {
	List<?> words = jazzy.getSuggestions(word, 50 * suggestionForce);
	String[] suggestions = new String[words.size()];
	for (int i = 0; i < suggestions.length; ++i) {
	    suggestions[i] = ((Word) words.get(i)).getWord();
	}
	return suggestions;
    }

    /** Accepts the word at once; it is written by the next savePersonalDictionaries. */
    public void addToPersonalDictionary(String word) {
	dictionary.addWord(word);
	unsavedWords.computeIfAbsent(selectedLanguage, k -> new ArrayList<String>()).add(word);
    }

    /** Appends the unsaved words of each language to its file in the personal folder. */
    public void savePersonalDictionaries() throws IOException {
	if (personalDictionaryPath == null) {
	    return;
	}
	for (Map.Entry<String,List<String>> entry : unsavedWords.entrySet()) {
	    File file = personalDictionaryFile(entry.getKey());
	    file.getParentFile().mkdirs();
	    Files.write(file.toPath(), entry.getValue(), StandardCharsets.UTF_8,
			StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
	unsavedWords.clear();
    }

    private File personalDictionaryFile(String language) {
	return (personalDictionaryPath == null) ? null
	    : new File(personalDictionaryPath, language + ".dic");
    }

    /** Walks the words of one text, stopping at the first one to report. */
    private final class Check extends StringWordTokenizer implements SpellCheckListener
    {
	private final int from;
	private String previous;
	int[] found;

	Check(String text, int from) {
	    super(text);
	    this.from = from;
	}

	public boolean hasMoreWords() {
	    return found == null && super.hasMoreWords();
	}

	public String nextWord() {
	    String word = super.nextWord();
	    if (!ignoreDuplicates && word.equals(previous)) {
		report(getCurrentWordPosition(), word);
	    }
	    previous = word;
	    return word;
	}

	public void spellingError(SpellCheckEvent event) {
	    String word = event.getInvalidWord();
	    String capitalized = word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
	    if (!(ignoreCase && jazzy.isCorrect(capitalized))) {
		report(event.getWordContextPosition(), word);
	    }
	}

	private void report(int start, String word) {
	    if (found == null && start >= from) {
		found = new int[] { start, start + word.length() };
	    }
	}
    }
}
