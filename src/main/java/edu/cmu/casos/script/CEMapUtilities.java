package edu.cmu.casos.script;

public class CEMapUtilities {
    public void blogExtractor(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("CEMapUtilities.blogExtractor");
    }

    public void facebookExtractor(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("CEMapUtilities.facebookExtractor");
    }

    public void mailExtractor(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8) {
        throw new UnsupportedOperationException("CEMapUtilities.mailExtractor");
    }

    public void mboxExtractor(String arg0, String arg1) {
        throw new UnsupportedOperationException("CEMapUtilities.mboxExtractor");
    }

    public void nntpExtractor(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        throw new UnsupportedOperationException("CEMapUtilities.nntpExtractor");
    }

    public void outlookExtractor(String arg0, String arg1, int arg2, String arg3, String arg4, String arg5) {
        throw new UnsupportedOperationException("CEMapUtilities.outlookExtractor");
    }

    public void rssExtractor(String arg0, boolean arg1, String arg2) {
        throw new UnsupportedOperationException("CEMapUtilities.rssExtractor");
    }

    public void twitterExtractor(String arg0, String arg1, String arg2, boolean arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, String arg11, String arg12, String arg13, String arg14) {
        throw new UnsupportedOperationException("CEMapUtilities.twitterExtractor");
    }

    public void webScraper(String arg0, String arg1) {
        throw new UnsupportedOperationException("CEMapUtilities.webScraper");
    }

    public void wikiExtractor(String arg0, String arg1, boolean arg2, String arg3) {
        throw new UnsupportedOperationException("CEMapUtilities.wikiExtractor");
    }
}
