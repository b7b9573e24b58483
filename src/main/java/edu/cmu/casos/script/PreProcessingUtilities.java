package edu.cmu.casos.script;

import edu.cmu.casos.automap.MasterThesaurus;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.function.UnaryOperator;
import org.apache.log4j.Logger;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Text cleaning steps. Each (in, out) step reads the files directly in folder in and writes one
 * file of the same name into folder out.
 */
public class PreProcessingUtilities {
    private static final Logger logger = Logger.getLogger(PreProcessingUtilities.class);

    /** The regular, visible files directly in a folder; none when it is not a folder. */
    static File[] inputFiles(String in) {
        File[] files = new File(in).listFiles(f -> f.isFile() && !f.isHidden());
        return files == null ? new File[0] : files;
    }

    /** Writes op applied to each UTF-8 text of in into a file of the same name in out. */
    static void transformTexts(String in, String out, UnaryOperator<String> op) {
        new File(out).mkdirs();
        for (File file : inputFiles(in)) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                Files.write(new File(out, file.getName()).toPath(), op.apply(text).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not process " + file + ": " + e.getMessage());
            }
        }
    }

    public void filterText(String in, String out) {
        transformTexts(in, out, text -> text.replace("\uFEFF", "").replace("\r\n", "\n").replace('\r', '\n')
                .replaceAll("[\\p{Cntrl}&&[^\n\t]]", " "));
    }

    public void sentenceSplit(String in, String out) {
        transformTexts(in, out, text -> {
            StringBuilder sb = new StringBuilder();
            BreakIterator sentences = BreakIterator.getSentenceInstance(Locale.ENGLISH);
            for (String paragraph : text.split("\n\\s*\n")) {
                paragraph = paragraph.replaceAll("\\s+", " ").trim();
                sentences.setText(paragraph);
                for (int start = sentences.first(), end = sentences.next(); end != BreakIterator.DONE; start = end, end = sentences.next()) {
                    String sentence = paragraph.substring(start, end).trim();
                    if (!sentence.isEmpty()) {
                        sb.append(sentence).append('\n');
                    }
                }
            }
            return sb.toString();
        });
    }

    /** Converts the texts of in from the named charset to UTF-8. */
    public void convertCharsetEncoding(String in, String out, String charset) {
        convert(in, out, Charset.forName(charset));
    }

    /** Converts the texts of in to UTF-8 from the charset detected in each. */
    public void AutomaticCharsetEncoding(String in, String out) {
        convert(in, out, null);
    }

    private void convert(String in, String out, Charset charset) {
        new File(out).mkdirs();
        for (File file : inputFiles(in)) {
            convertFile(file, new File(out, file.getName()), charset);
        }
    }

    /** Writes a file in UTF-8 from charset, or from the charset detected in it when null. */
    static void convertFile(File file, File to, Charset charset) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            Charset from = charset;
            if (from == null) {
                UniversalDetector detector = new UniversalDetector();
                detector.handleData(bytes, 0, bytes.length);
                detector.dataEnd();
                String name = detector.getDetectedCharset();
                from = name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
                logger.info(file.getName() + ": " + from);
            }
            Files.write(to.toPath(), new String(bytes, from).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.error("Could not convert " + file + ": " + e.getMessage());
        }
    }

    public void consolidateLocations(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PreProcessingUtilities.consolidateLocations");
    }

    public void dDel(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PreProcessingUtilities.dDel");
    }

    public void dGen(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PreProcessingUtilities.dGen");
    }

    public void dedupe(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.dedupe");
    }

    public void deleteText(String arg0, String arg1, String arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("PreProcessingUtilities.deleteText");
    }

    public void deleteText(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PreProcessingUtilities.deleteText");
    }

    public void deroleText(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.deroleText");
    }

    public void extractHyphenWords(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.extractHyphenWords");
    }

    public void filterDirectory(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PreProcessingUtilities.filterDirectory");
    }

    public void generalization(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PreProcessingUtilities.generalization");
    }

    public void kStemming(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PreProcessingUtilities.kStemming");
    }

    public void keepList(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PreProcessingUtilities.keepList");
    }

    public void lowerCase(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.lowerCase");
    }

    public void porterStemming(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PreProcessingUtilities.porterStemming");
    }

    public void pronounResolution(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.pronounResolution");
    }

    public void recombineTextFiles(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.recombineTextFiles");
    }

    public void removeCompleteNumbers(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removeCompleteNumbers");
    }

    public void removeExtraWhite(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removeExtraWhite");
    }

    public void removeGenEntries(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removeGenEntries");
    }

    public void removeNumbers(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removeNumbers");
    }

    public void removePossessive(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removePossessive");
    }

    public void removePunct(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removePunct");
    }

    public void removeSingleSym(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removeSingleSym");
    }

    public void removeSym(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removeSym");
    }

    public void removeUserSym(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PreProcessingUtilities.removeUserSym");
    }

    public void saveIntermediateTexts(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.saveIntermediateTexts");
    }

    public void savePreprocessedTexts(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.savePreprocessedTexts");
    }

    public void splitTextFiles(String arg0, String arg1, int arg2) {
        throw new UnsupportedOperationException("PreProcessingUtilities.splitTextFiles");
    }

    public void upperCase(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.upperCase");
    }

    public void whiteNumbers(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.whiteNumbers");
    }

    public void whiteOutSym(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.whiteOutSym");
    }

    public void whitePunct(String arg0, String arg1) {
        throw new UnsupportedOperationException("PreProcessingUtilities.whitePunct");
    }

    /** Strips the bell character from every file of a folder, in place; false on failure. */
    public boolean removeBellCharacter(String dir) {
        for (File file : inputFiles(dir)) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                Files.write(file.toPath(), text.replace("\u0007", "").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not rewrite " + file + ": " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /** Copies each file old of inputDirectory named in a row old,new of inputFile to outputDirectory/new. */
    public void csvRename(String inputFile, String inputDirectory, String outputDirectory) {
        logger.info("Renaming All Files...");
        new File(outputDirectory).mkdirs();
        try {
            for (String[] row : MasterThesaurus.read(inputFile)) {
                File from = new File(inputDirectory, MasterThesaurus.cell(row, 0));
                if (row.length > 1 && from.isFile()) {
                    Files.copy(from.toPath(), new File(outputDirectory, MasterThesaurus.cell(row, 1)).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    logger.warn("Not renamed: " + String.join(",", row));
                }
            }
        } catch (IOException e) {
            logger.error("Could not rename the files of " + inputDirectory + ": " + e.getMessage());
        }
    }
}
