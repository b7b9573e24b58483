package edu.cmu.casos.wizard;

import java.io.File;

public class SplitLexis {
    public static void renameFiles(File arg0, boolean arg1, boolean arg2) {
        throw new UnsupportedOperationException("SplitLexis.renameFiles");
    }
}
