package edu.cmu.casos.script;

public class VibesParser {
    public void parseXML(String arg0, String arg1) {
        throw new UnsupportedOperationException("VibesParser.parseXML");
    }
}
