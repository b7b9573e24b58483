/*
 * Gathers standalone file tasks: merging, sorting and filtering thesauri, delete lists and concept
 * lists; converting a file to UTF-8; shallow-parsing texts with an OpenNLP chunker; pulling a
 * country's places out of gazetteer files; and copying one file out of a Subversion repository.
 * Each method reads its inputs and writes one output. An IOException or SVNException is logged
 * instead of thrown, so a failed step leaves the caller running. Several methods only forward to
 * PostProcessingUtilities or PreProcessingUtilities.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.automap.MasterThesaurus;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * The file tools of the Procedures section. A list of files in one attribute is separated by
 * semicolons.
 */
public class Tools {
    private static final Logger logger = Logger.getLogger(Tools.class);

    /** The file names of a semicolon-separated list. */
    private static String[] fileList(String files) {
        // Outer whitespace and the spaces around each semicolon are dropped, so " a.txt ; b.txt"
        // gives a.txt and b.txt; a trailing semicolon adds no empty name, but an empty list gives
        // one empty name.
        return files.trim().split("\\s*;\\s*");
    }

    /** Writes the rows of the thesauri in the list into one; the first row of a term wins. */
    public void mergeThesauri(String thesauriFiles, String outputThesaurusFile) {
        try {
            List<String[]> merged = new ArrayList<String[]>();
            Set<String> terms = new LinkedHashSet<String>();
            for (String file : fileList(thesauriFiles)) {
                for (String[] row : MasterThesaurus.read(file)) {
                    // Terms are compared lowercased, so Apple and apple are one term; add returns
                    // false for a term already seen, which drops the later row.
                    if (terms.add(MasterThesaurus.cell(row, 0).toLowerCase())) {
                        merged.add(row);
                    }
                }
            }
            MasterThesaurus.write(outputThesaurusFile, merged);
        } catch (IOException e) {
            logger.error("Could not merge the thesauri " + thesauriFiles + ": " + e.getMessage());
        }
    }

    /** Sorts the rows of a thesaurus by term, ignoring case; a master thesaurus keeps its header first. */
    public void sortThesauri(String thesaurusFile, String outputThesaurusFile, String useMasterFormat) {
        try {
            List<String[]> rows = MasterThesaurus.read(thesaurusFile);
            // Only the text true, in any case, keeps row 0 out of the sort; the empty check keeps
            // the subList range valid.
            int first = Boolean.parseBoolean(useMasterFormat) && !rows.isEmpty() ? 1 : 0;
            // Sorting the subList view reorders rows in place; the sort is stable, so rows with
            // equal terms keep their order.
            rows.subList(first, rows.size()).sort(Comparator.comparing((String[] r) -> MasterThesaurus.cell(r, 0), String.CASE_INSENSITIVE_ORDER));
            MasterThesaurus.write(outputThesaurusFile, rows);
        } catch (IOException e) {
            logger.error("Could not sort " + thesaurusFile + ": " + e.getMessage());
        }
    }

    /** Writes every term of the delete lists in the list once, in the order first met. */
    public void mergeDeleteLists(String deleteListFiles, String outputDeleteListFile) {
        try {
            Set<String> terms = new LinkedHashSet<String>();
            for (String file : fileList(deleteListFiles)) {
                for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                    // Lines are trimmed and blank ones skipped; duplicates must match exactly, so
                    // case differences make separate terms.
                    if (!line.trim().isEmpty()) {
                        terms.add(line.trim());
                    }
                }
            }
            Files.write(Paths.get(outputDeleteListFile), terms, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error("Could not merge the delete lists " + deleteListFiles + ": " + e.getMessage());
        }
    }

    public void masterThesaurusMerge(File original, File change, File output) {
        new PostProcessingUtilities().masterThesaurusMerge(original, change, output);
    }

    /** Writes a file in UTF-8 from the charset detected in it. */
    public void convertFileEncoding(String inputFile, String outputFile) {
        PreProcessingUtilities.convertFile(new File(inputFile), new File(outputFile), null);
    }

    /**
     * Writes a shallow parse of each text of inputDirectory: one sentence a line, its phrases in
     * brackets with their type, e.g. [NP John/NNP] [VP met/VBD] [NP Mary/NNP].
     */
    public void syntaxParser(String inputDirectory, String outputDirectory) {
        ChunkerME chunker;
        // The model is loaded once for all texts; the stream is closed as soon as the chunker
        // holds it.
        try (InputStream model = ProcessingUtilities.model("en-chunker.bin")) {
            chunker = new ChunkerME(new ChunkerModel(model));
        } catch (IOException e) {
            logger.error("Could not load the chunker model: " + e.getMessage());
            return;
        }
        PreProcessingUtilities.transformTexts(inputDirectory, outputDirectory, text -> {
            StringBuilder sb = new StringBuilder();
            try {
                // Each sentence is a pair of parallel arrays, tokens in [0] and part-of-speech
                // tags in [1], and the chunker returns one B-, I- or O tag per token.
                for (String[][] sentence : ProcessingUtilities.tag(text)) {
                    String[] chunks = chunker.chunk(sentence[0], sentence[1]);
                    for (int i = 0; i < chunks.length; i++) {
                        // A B- or O tag ends the open phrase before it when the previous tag was
                        // not O. For John met Mary tagged B-NP B-VP B-NP this gives [NP John/NNP]
                        // [VP met/VBD] [NP Mary/NNP], the last bracket added after the loop.
                        boolean opens = !chunks[i].startsWith("I-");
                        if (opens && i > 0 && !chunks[i - 1].equals("O")) {
                            sb.append(']');
                        }
                        sb.append(i > 0 ? " " : "");
                        if (chunks[i].startsWith("B-")) {
                            sb.append('[').append(chunks[i].substring(2)).append(' ');
                        }
                        sb.append(sentence[0][i]).append('/').append(sentence[1][i]);
                    }
                    sb.append(chunks.length > 0 && !chunks[chunks.length - 1].equals("O") ? "]\n" : "\n");
                }
            } catch (IOException e) {
                // The sentences parsed before the error are still returned and written.
                logger.error("Could not parse a text: " + e.getMessage());
            }
            return sb.toString();
        });
    }

    /** Drops the rows of the concept list in whose concept is in the delete list; writes out. */
    public void applyDeleteListToConceptList(String deleteList, String inputConceptList, String outputConceptList) {
        new PostProcessingUtilities().applyDeleteListToConceptList(deleteList, outputConceptList, inputConceptList);
    }

    public void removeNumbersFromConceptList(String in, String out) {
        new PostProcessingUtilities().removeNumbersFromConceptList(in, out);
    }

    /**
     * Writes the places of a country, found through the gazetteer files, as a thesaurus
     * place,country into outputDirectory/fileName.
     */
    public void locationDistillation(String allCountriesFile, String countryInfoFile, String countryName, String outputDirectory, String fileName) {
        try {
            String code = null;
            for (String line : Files.readAllLines(Paths.get(countryInfoFile), StandardCharsets.UTF_8)) {
                String[] cells = line.split("\t");
                // Comment lines are skipped and the name is matched to column 4 ignoring case; the
                // loop does not stop, so the last matching row gives the code in column 0.
                if (!line.startsWith("#") && cells.length > 4 && cells[4].equalsIgnoreCase(countryName.trim())) {
                    code = cells[0];
                }
            }
            if (code == null) {
                logger.error("Country " + countryName + " is not in " + countryInfoFile);
                return;
            }
            Set<String> places = new LinkedHashSet<String>();
            for (String line : Files.readAllLines(Paths.get(allCountriesFile), StandardCharsets.UTF_8)) {
                String[] cells = line.split("\t");
                // Places are the rows whose column 8 equals the code exactly; the name in column 1
                // is kept once, in the order first met.
                if (cells.length > 8 && cells[8].equals(code)) {
                    places.add(cells[1]);
                }
            }
            List<String[]> rows = new ArrayList<String[]>();
            for (String place : places) {
                rows.add(new String[] {place, countryName.trim()});
            }
            new File(outputDirectory).mkdirs();
            MasterThesaurus.write(new File(outputDirectory, fileName).getPath(), rows);
        } catch (IOException e) {
            logger.error("Could not distill the locations of " + countryName + ": " + e.getMessage());
        }
    }

    /** Writes the file at the repository URL svnFile (file://, svn:// or http://) to outputFile. */
    public void extractSVNFile(String svnFile, String outputFile, String username, String password) {
        FSRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
        DAVRepositoryFactory.setup();
        // The session opens at the folder of the file and fetches the name after the last slash:
        // for .../trunk/a.txt it opens .../trunk and reads a.txt.
        String url = svnFile.substring(0, svnFile.lastIndexOf('/'));
        try (OutputStream out = Files.newOutputStream(Paths.get(outputFile))) {
            SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
            if (username != null) {
                // Without a username no authentication manager is set; a missing password becomes
                // an empty one.
                repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(username, password == null ? new char[0] : password.toCharArray()));
            }
            // Revision -1 asks for the latest revision; the file's bytes are streamed into out and
            // no properties are fetched.
            repository.getFile(svnFile.substring(url.length() + 1), -1, null, out);
            repository.closeSession();
        } catch (SVNException | IOException e) {
            logger.error("Could not extract " + svnFile + ": " + e.getMessage());
        }
    }
}
