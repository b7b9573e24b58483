package edu.cmu.casos.script;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import org.apache.log4j.Logger;

/**
 * Processing steps: tagging, lists and networks built from the texts.
 */
public class ProcessingUtilities {
    private static final Logger logger = Logger.getLogger(ProcessingUtilities.class);
    private static SentenceModel sentenceModel;
    private static TokenizerModel tokenizerModel;
    private static POSModel posModel;

    /** Loads a model that ships on the classpath once per run. */
    static InputStream model(String name) {
        return ProcessingUtilities.class.getResourceAsStream("/" + name);
    }

    private static synchronized void loadModels() throws IOException {
        if (posModel == null) {
            try (InputStream s = model("en-sent.bin"); InputStream t = model("en-token.bin"); InputStream p = model("en-pos-maxent.bin")) {
                sentenceModel = new SentenceModel(s);
                tokenizerModel = new TokenizerModel(t);
                posModel = new POSModel(p);
            }
        }
    }

    /**
     * Tags the tokens of a text with Penn Treebank tags: one array of word/TAG pairs a sentence,
     * as {tokens, tags}.
     */
    static String[][][] tag(String text) throws IOException {
        loadModels();
        SentenceDetectorME sentences = new SentenceDetectorME(sentenceModel);
        TokenizerME tokenizer = new TokenizerME(tokenizerModel);
        POSTaggerME tagger = new POSTaggerME(posModel, POSTagFormat.PENN);
        List<String[][]> result = new ArrayList<String[][]>();
        for (String line : text.split("\n")) {
            for (String sentence : sentences.sentDetect(line)) {
                String[] tokens = tokenizer.tokenize(sentence);
                if (tokens.length > 0) {
                    result.add(new String[][] {tokens, tagger.tag(tokens)});
                }
            }
        }
        return result.toArray(new String[0][][]);
    }

    /**
     * POS-tags each text of in. "txt" writes name.txt with one sentence a line as word/TAG
     * tokens; "csv" writes base.csv with a token,tag row per token. Every tag style gives Penn
     * Treebank tags.
     */
    public void posProcessing(String in, String out, String posType, String saveAs) {
        new File(out).mkdirs();
        boolean csv = "csv".equalsIgnoreCase(saveAs);
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                StringBuilder sb = new StringBuilder();
                for (String[][] sentence : tag(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) {
                    for (int i = 0; i < sentence[0].length; i++) {
                        if (csv) {
                            sb.append(csvField(sentence[0][i])).append(',').append(csvField(sentence[1][i])).append('\n');
                        } else {
                            sb.append(i == 0 ? "" : " ").append(sentence[0][i]).append('/').append(sentence[1][i]);
                        }
                    }
                    if (!csv) {
                        sb.append('\n');
                    }
                }
                String name = csv ? baseName(file) + ".csv" : file.getName();
                Files.write(new File(out, name).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not tag " + file + ": " + e.getMessage());
            }
        }
    }

    /** A file's name without its extension. */
    static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Quotes a CSV field when it holds a comma, a quote or a line break. */
    static String csvField(String value) {
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    public void augmentProperties(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
        throw new UnsupportedOperationException("ProcessingUtilities.augmentProperties");
    }

    public void bigramtext(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.bigramtext");
    }

    public void conceptList(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.conceptList");
    }

    public void conceptNetwork(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.conceptNetwork");
    }

    public void conceptSourceList(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.conceptSourceList");
    }

    public void keepConcepts(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.keepConcepts");
    }

    public void keyWordInContext(String arg0, String arg1, int arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.keyWordInContext");
    }

    public void lowerCaseConcept(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.lowerCaseConcept");
    }

    public void lowerCaseConcept(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.lowerCaseConcept");
    }

    public void metalist(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.metalist");
    }

    public void metanet(String arg0, String arg1, String arg2, String arg3, boolean arg4) {
        throw new UnsupportedOperationException("ProcessingUtilities.metanet");
    }

    public void posAttributes(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.posAttributes");
    }

    public void properties(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.properties");
    }

    public void semanticlist(String arg0, String arg1, int arg2, String arg3, String arg4, String arg5) {
        throw new UnsupportedOperationException("ProcessingUtilities.semanticlist");
    }

    public void semanticnet(String arg0, String arg1, String arg2, String arg3, boolean arg4) {
        throw new UnsupportedOperationException("ProcessingUtilities.semanticnet");
    }

    public void unionKeyWordInContext(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.unionKeyWordInContext");
    }

    public void unionSemanticList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.unionSemanticList");
    }

    public void unionconcept(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.unionconcept");
    }

    public void upperCaseConcept(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.upperCaseConcept");
    }

    public void wordList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.wordList");
    }

    public void reltypesExtractor(String arg0, String arg1, String arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("ProcessingUtilities.reltypesExtractor");
    }

    public void reltypesTagger(String arg0, String arg1, String arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("ProcessingUtilities.reltypesTagger");
    }

    public void actionExtraction(String arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.actionExtraction");
    }

    public void actionExtractionUnion(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.actionExtractionUnion");
    }

    public void anaphora(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.anaphora");
    }

    public void crfSuggestion(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.crfSuggestion");
    }

    public void dataExtractionThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.dataExtractionThesauri");
    }

    public void depluralizedThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.depluralizedThesauri");
    }

    public void featureExtraction(String arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.featureExtraction");
    }

    public void identifyPossibleAcronyms(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.identifyPossibleAcronyms");
    }

    public void metanetText(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.metanetText");
    }

    public void nGramModifierList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.nGramModifierList");
    }

    public void nGramSourceList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.nGramSourceList");
    }

    public void nameThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.nameThesauri");
    }

    public void namedEntity(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.namedEntity");
    }

    public void nonContextStem(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.nonContextStem");
    }

    public void nounExtraction(String arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.nounExtraction");
    }

    public void posUnion(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.posUnion");
    }

    public void positiveThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.positiveThesauri");
    }

    public void rulesParser(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.rulesParser");
    }

    public void suggestNGramList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.suggestNGramList");
    }

    public void suggestNGramThes(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.suggestNGramThes");
    }

    public void suggestThesaurus(String arg0, String arg1, boolean arg2, String arg3) {
        throw new UnsupportedOperationException("ProcessingUtilities.suggestThesaurus");
    }

    public void uncategorizedThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.uncategorizedThesauri");
    }

    public void unionNamedEntities(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.unionNamedEntities");
    }

    public void wordListViaRegex(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.wordListViaRegex");
    }
}
