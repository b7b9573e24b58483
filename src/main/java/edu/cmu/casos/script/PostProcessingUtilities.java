package edu.cmu.casos.script;

import java.io.File;

public class PostProcessingUtilities {
    public void OverTimeReports(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        throw new UnsupportedOperationException("PostProcessingUtilities.OverTimeReports");
    }

    public void addAlias(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.addAlias");
    }

    public void addAtts(String arg0, String arg1, String arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("PostProcessingUtilities.addAtts");
    }

    public void addAttsConcept(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.addAttsConcept");
    }

    public void addBeliefs(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.addBeliefs");
    }

    public void addTime(String arg0) {
        throw new UnsupportedOperationException("PostProcessingUtilities.addTime");
    }

    public void addWhy(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.addWhy");
    }

    public void beliefReports(String arg0, String arg1, String arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("PostProcessingUtilities.beliefReports");
    }

    public void clickIt(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.clickIt");
    }

    public void iIReports(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.iIReports");
    }

    public void inferKinshipLinks(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.inferKinshipLinks");
    }

    public void inferredLinks(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.inferredLinks");
    }

    public void mergeJWords(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.mergeJWords");
    }

    public void pictureIt(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.pictureIt");
    }

    public void removeSemanticNetwork(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.removeSemanticNetwork");
    }

    public void reports(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        throw new UnsupportedOperationException("PostProcessingUtilities.reports");
    }

    public void union(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.union");
    }

    public void applyDeleteListToConceptList(String arg0, String arg1, String arg2, boolean arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.applyDeleteListToConceptList");
    }

    public void applyDeleteListToConceptList(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.applyDeleteListToConceptList");
    }

    public void applyRules(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.applyRules");
    }

    public void closeNameApproximation(String arg0, String arg1, int arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.closeNameApproximation");
    }

    public void convertConceptToReview(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.convertConceptToReview");
    }

    public void convertReviewToMaster(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.convertReviewToMaster");
    }

    public void convertUTFEntries(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.convertUTFEntries");
    }

    public void dateRemoval(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.dateRemoval");
    }

    public void deleteListThesaurus(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.deleteListThesaurus");
    }

    public void derole(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.derole");
    }

    public void extractThesAttributes(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.extractThesAttributes");
    }

    public void identifyBadCharacters(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.identifyBadCharacters");
    }

    public void masterThesaurusMerge(File arg0, File arg1, File arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.masterThesaurusMerge");
    }

    public void nameResolution(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.nameResolution");
    }

    public void prefixRemoval(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.prefixRemoval");
    }

    public void removeNumbersFromConceptList(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.removeNumbersFromConceptList");
    }

    public void removePatterns(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.removePatterns");
    }

    public void separateNumbers(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.separateNumbers");
    }

    public void splitConcepts(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.splitConcepts");
    }

    public void thesaurusAsDelete(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.thesaurusAsDelete");
    }
}
