package edu.cmu.casos.automap;

public class MasterThesaurus {
    public static boolean isCorrectFormat(String arg0, boolean arg1) {
        throw new UnsupportedOperationException("MasterThesaurus.isCorrectFormat");
    }
}
