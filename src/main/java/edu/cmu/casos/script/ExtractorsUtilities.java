package edu.cmu.casos.script;

public class ExtractorsUtilities {
    public void excelConverter(String arg0, String arg1) {
        throw new UnsupportedOperationException("ExtractorsUtilities.excelConverter");
    }

    public void extractMetaInformation(String arg0, String arg1) {
        throw new UnsupportedOperationException("ExtractorsUtilities.extractMetaInformation");
    }

    public void extractTextFromHTML(String arg0, String arg1) {
        throw new UnsupportedOperationException("ExtractorsUtilities.extractTextFromHTML");
    }

    public void mergeHyphenWords(String arg0, String arg1) {
        throw new UnsupportedOperationException("ExtractorsUtilities.mergeHyphenWords");
    }

    public void pdfConverter(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ExtractorsUtilities.pdfConverter");
    }

    public void powerPointConverter(String arg0, String arg1) {
        throw new UnsupportedOperationException("ExtractorsUtilities.powerPointConverter");
    }

    public void rtfConverter(String arg0, String arg1) {
        throw new UnsupportedOperationException("ExtractorsUtilities.rtfConverter");
    }

    public void splitLexisNexis(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ExtractorsUtilities.splitLexisNexis");
    }

    public void wordDocConverter(String arg0, String arg1) {
        throw new UnsupportedOperationException("ExtractorsUtilities.wordDocConverter");
    }
}
