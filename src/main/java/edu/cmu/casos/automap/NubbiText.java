package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.ArrayList;

public class NubbiText {
    public NubbiText(String arg0, String arg1, Integer arg2, Integer arg3, Integer arg4) {
        throw new UnsupportedOperationException("NubbiText");
    }

    public ArrayList DumpTextToLDAVariant(String arg0) throws IOException {
        throw new UnsupportedOperationException("NubbiText.DumpTextToLDAVariant");
    }

    public ArrayList<String> getEntities() {
        throw new UnsupportedOperationException("NubbiText.getEntities");
    }
}
