package edu.cmu.casos.automap;

import java.util.ArrayList;

public class NubbiAlgorithm {
    public NubbiAlgorithm(java.util.ArrayList arg0) {
        throw new UnsupportedOperationException("NubbiAlgorithm");
    }

    public void convertNubbiRunToNetworksXML(String arg0, ArrayList<String> arg1, String arg2, Integer arg3) {
        throw new UnsupportedOperationException("NubbiAlgorithm.convertNubbiRunToNetworksXML");
    }

    public void initializeAlgorithmParameters(Integer arg0, Integer arg1, Double arg2, Double arg3, ArrayList<Double> arg4) {
        throw new UnsupportedOperationException("NubbiAlgorithm.initializeAlgorithmParameters");
    }

    public void runNubbi(boolean arg0, int arg1) {
        throw new UnsupportedOperationException("NubbiAlgorithm.runNubbi");
    }

    public void writeReturnValues(String arg0) {
        throw new UnsupportedOperationException("NubbiAlgorithm.writeReturnValues");
    }
}
