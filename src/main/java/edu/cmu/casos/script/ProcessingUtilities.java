package edu.cmu.casos.script;

import cc.mallet.fst.CRF;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Sequence;
import edu.cmu.casos.automap.MasterThesaurus;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.tokenize.SimpleTokenizer;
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

    /**
     * Builds relation networks from the documents reltypesTagger wrote into in. In each sentence a run of
     * tokens labelled other than "O" (a "B-" label starts a new run) is a relation phrase; clusters (CSV, no
     * header, rows phrase,relation_type) gives its relation type; the nearest entity before the phrase is linked
     * to the nearest entity after it. Entities are the terms of thesaurus, a master thesaurus (entity = the
     * concept, or the term; node class from node_class, else "agent"). networks lists the relation types to
     * write, separated by commas. Writes base.xml per document with one network "source x target (type)" per
     * relation type and node class pair, link values counting the relations.
     */
    public void reltypesExtractor(String in, String out, String thesaurus, String clusters, String networks) {
        List<String> types = new ArrayList<String>();
        for (String type : networks.split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        if (types.isEmpty()) {
            logger.error("Relation Types: the networks attribute lists no relation type.");
            return;
        }
        if (!MasterThesaurus.isCorrectFormat(thesaurus, true)) {
            logger.error("Relation Types: the thesaurus " + thesaurus + " is not a master thesaurus.");
            return;
        }
        Map<String, String[]> entities = new HashMap<String, String[]>();
        Map<String, String> phrases = new HashMap<String, String>();
        int longest = 0;
        try {
            List<String[]> rows = MasterThesaurus.read(thesaurus);
            for (String[] row : rows.subList(1, rows.size())) {
                String term = phrase(MasterThesaurus.cell(row, 0));
                if (!term.isEmpty() && !"y".equalsIgnoreCase(MasterThesaurus.cell(row, 3))) {
                    String concept = MasterThesaurus.cell(row, 1).isEmpty() ? MasterThesaurus.cell(row, 0) : MasterThesaurus.cell(row, 1);
                    String nodeClass = MasterThesaurus.cell(row, 2).isEmpty() ? "agent" : MasterThesaurus.cell(row, 2);
                    entities.put(term, new String[] {concept, nodeClass});
                    longest = Math.max(longest, term.split(" ").length);
                }
            }
            for (String[] row : MasterThesaurus.read(clusters)) {
                phrases.put(phrase(MasterThesaurus.cell(row, 0)), MasterThesaurus.cell(row, 1));
            }
        } catch (IOException e) {
            logger.error("Relation Types: cannot read " + e.getMessage());
            return;
        }
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                MetaNetwork net = new MetaNetwork(baseName(file));
                for (String sentence : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n\\s*\n")) {
                    List<String> tokens = new ArrayList<String>();
                    List<String> labels = new ArrayList<String>();
                    for (String line : sentence.split("\n")) {
                        String[] columns = line.split("\t");
                        if (columns.length >= 4) {
                            tokens.add(columns[0].toLowerCase());
                            labels.add(columns[3]);
                        }
                    }
                    // Entity mentions as {start, end} with the entity, longest term first.
                    List<int[]> spans = new ArrayList<int[]>();
                    List<String[]> found = new ArrayList<String[]>();
                    for (int i = 0; i < tokens.size(); i++) {
                        for (int n = Math.min(longest, tokens.size() - i); n > 0; n--) {
                            String[] entity = entities.get(String.join(" ", tokens.subList(i, i + n)));
                            if (entity != null) {
                                spans.add(new int[] {i, i + n});
                                found.add(entity);
                                i += n - 1;
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < tokens.size(); i++) {
                        if ("O".equals(labels.get(i))) {
                            continue;
                        }
                        int end = i + 1;
                        while (end < tokens.size() && !"O".equals(labels.get(end)) && !labels.get(end).startsWith("B-")) {
                            end++;
                        }
                        String type = phrases.get(String.join(" ", tokens.subList(i, end)));
                        int before = -1;
                        int after = -1;
                        for (int m = 0; m < spans.size(); m++) {
                            if (spans.get(m)[1] <= i) {
                                before = m;
                            } else if (after < 0 && spans.get(m)[0] >= end) {
                                after = m;
                            }
                        }
                        if (type != null && types.contains(type) && before >= 0 && after >= 0) {
                            String[] source = found.get(before);
                            String[] target = found.get(after);
                            net.node(source[1], source[0]);
                            net.node(target[1], target[0]);
                            net.networks.computeIfAbsent(source[1] + " x " + target[1] + " (" + type + ")", k -> {
                                MetaNetwork.Network network = new MetaNetwork.Network();
                                network.sourceType = source[1];
                                network.targetType = target[1];
                                return network;
                            }).links.merge(source[0] + "\t" + target[0], 1.0, Double::sum);
                        }
                        i = end - 1;
                    }
                }
                net.write(new File(out, baseName(file) + ".xml"));
            } catch (Exception e) {
                logger.error("Relation Types: could not extract from " + file + ": " + e.getMessage());
            }
        }
    }

    /** A phrase as the relation type steps compare it: its tokens in lower case, joined by one space. */
    private static String phrase(String text) {
        return String.join(" ", SimpleTokenizer.INSTANCE.tokenize(text.toLowerCase()));
    }

    /**
     * Tags each text of in (one sentence a line) for relation types: tokens (OpenNLP SimpleTokenizer), Penn
     * tags from the posModel file, chunks from the chunkingModel file, and labels from every crfDir/*.crf, a
     * serialized MALLET CRF (as SimpleTagger saves it) over the feature rows "w=word p=tag c=chunk" (word in
     * lower case). For each token the first model by file name that does not say "O" gives the label.
     * Writes name.txt: a line "token TAB tag TAB chunk TAB label" per token, a blank line after each sentence.
     */
    public void reltypesTagger(String posModel, String chunkingModel, String crfDir, String in, String out) {
        String[][] given = {{"posModel", posModel, "an OpenNLP POS model file"}, {"chunkingModel", chunkingModel,
            "an OpenNLP chunker model file"}, {"crfDir", crfDir, "a folder of CRF models (*.crf)"}};
        for (String[] attribute : given) {
            if (attribute[1].isEmpty() || !new File(attribute[1]).exists()) {
                logger.error("Relation Types: the " + attribute[0] + " attribute must name " + attribute[2] + "; got \""
                        + attribute[1] + "\". No document was tagged.");
                return;
            }
        }
        File[] models = new File(crfDir).listFiles((folder, name) -> name.endsWith(".crf"));
        if (models == null || models.length == 0) {
            logger.error("Relation Types: there is no CRF model (*.crf) in " + crfDir + ". No document was tagged.");
            return;
        }
        Arrays.sort(models);
        POSTaggerME tagger;
        ChunkerME chunker;
        List<CRF> crfs = new ArrayList<CRF>();
        try {
            tagger = new POSTaggerME(new POSModel(new File(posModel)), POSTagFormat.PENN);
            chunker = new ChunkerME(new ChunkerModel(new File(chunkingModel)));
            for (File model : models) {
                try (ObjectInputStream stream = new ObjectInputStream(new FileInputStream(model))) {
                    crfs.add((CRF) stream.readObject());
                }
            }
        } catch (Exception e) {
            logger.error("Relation Types: cannot load the models: " + e + ". No document was tagged.");
            return;
        }
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                StringBuilder sb = new StringBuilder();
                for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n")) {
                    String[] tokens = SimpleTokenizer.INSTANCE.tokenize(line);
                    if (tokens.length == 0) {
                        continue;
                    }
                    String[] tags = tagger.tag(tokens);
                    String[] chunks = chunker.chunk(tokens, tags);
                    String[] labels = new String[tokens.length];
                    Arrays.fill(labels, "O");
                    for (CRF crf : crfs) {
                        // Only features the model knows: unknown ones would grow its alphabet past its weights.
                        String[][] rows = new String[tokens.length][];
                        for (int i = 0; i < tokens.length; i++) {
                            List<String> row = new ArrayList<String>();
                            for (String feature : new String[] {"w=" + tokens[i].toLowerCase(), "p=" + tags[i], "c=" + chunks[i]}) {
                                if (crf.getInputAlphabet().contains(feature)) {
                                    row.add(feature);
                                }
                            }
                            rows[i] = row.toArray(new String[0]);
                        }
                        Pipe pipe = crf.getInputPipe();
                        pipe.setTargetProcessing(false);
                        Sequence output = crf.transduce((Sequence) pipe.instanceFrom(new Instance(rows, null, file.getName(), null)).getData());
                        for (int i = 0; i < tokens.length; i++) {
                            if ("O".equals(labels[i])) {
                                labels[i] = output.get(i).toString();
                            }
                        }
                    }
                    for (int i = 0; i < tokens.length; i++) {
                        sb.append(tokens[i]).append('\t').append(tags[i]).append('\t').append(chunks[i]).append('\t').append(labels[i]).append('\n');
                    }
                    sb.append('\n');
                }
                Files.write(new File(out, file.getName()).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                logger.error("Relation Types: could not tag " + file + ": " + e.getMessage());
            }
        }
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
