package edu.cmu.casos.script;

public class TimeUtilities {
    public void createTimeUnion(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
        throw new UnsupportedOperationException("TimeUtilities.createTimeUnion");
    }
}
