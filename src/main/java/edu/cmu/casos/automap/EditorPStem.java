/*
 * Loads the Snowball stemmer class for the given language by reflection. It hands
 * EditorKStem.stemFile a function that may skip a word by its ending, and otherwise lower-cases
 * and stems it.
 */
package edu.cmu.casos.automap;

import java.util.Arrays;
import java.util.List;
import org.tartarus.snowball.SnowballStemmer;

/**
 * Child-JVM command: writes the delete list or thesaurus args[0] to args[1] with each word of
 * its terms stemmed by the Porter (Snowball) stemmer of the language args[2]. Flags after it:
 * no_caps leaves capitalized words; only_ing / no_ing stem only / all but the words ending in
 * ed, ing or er; only_ies / no_ies the same for 's, s and ies.
 */
public class EditorPStem {
    private static final List<String> ING = Arrays.asList("ed", "ing", "er");
    private static final List<String> IES = Arrays.asList("'s", "s", "ies");

    public static void main(String[] args) throws Exception {
        String language = args[2].trim();
        // The class name is the language with a capital first letter, so english gives
        // EnglishStemmer. An unknown language throws ClassNotFoundException.
        Class<?> stemmerClass = Class.forName("org.tartarus.snowball.ext." + Character.toUpperCase(language.charAt(0))
                + language.substring(1).toLowerCase() + "Stemmer");
        SnowballStemmer stemmer = (SnowballStemmer) stemmerClass.getDeclaredConstructor().newInstance();
        List<String> flags = Arrays.asList(args).subList(3, args.length);
        EditorKStem.stemFile(args[0], args[1], flags.contains("no_caps"), word -> {
            String lower = word.toLowerCase();
            boolean ing = ING.stream().anyMatch(lower::endsWith);
            boolean ies = IES.stream().anyMatch(lower::endsWith);
            // A word is returned unchanged as soon as any given flag rules it out. With only_ing,
            // walked is stemmed but walks is kept; with no_ies, walks is kept.
            if (flags.contains("only_ing") && !ing || flags.contains("no_ing") && ing
                    || flags.contains("only_ies") && !ies || flags.contains("no_ies") && ies) {
                return word;
            }
            // One stemmer object serves every word, so setCurrent loads each word before stem
            // runs.
            stemmer.setCurrent(lower);
            stemmer.stem();
            return stemmer.getCurrent();
        });
    }
}
