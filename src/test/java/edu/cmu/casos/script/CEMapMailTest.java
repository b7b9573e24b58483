/*
 * Runs CEMap script steps that pull mail and news into text files, each against a local server or
 * file set up by the test. mailServer starts GreenMail with three dated messages for one user, and
 * newsServer writes a group for NntpStandIn and starts it. Each test then checks the exit status
 * from run, the names listed in "out" and the text of chosen files. Servers are stopped before the
 * file checks, in finally blocks or try-with-resources.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import edu.cmu.casos.stubs.NntpStandIn;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Test;

/** The CEMap extractors of mail and news: IMAP and POP3 (GreenMail), mbox, NNTP (stand-in), Outlook. */
public class CEMapMailTest extends ScriptTestCase {

    /**
     * Wraps one extractor element in Script and CEMap; the result is what run returns, which the
     * tests expect to be 0.
     */
    private int cemap(String step) throws Exception {
        return run("<Script><CEMap>" + step + "</CEMap></Script>");
    }

    /** A GreenMail server for IMAP and POP3 with three messages for joe, sent on Jan 5, Feb 10, Mar 15. */
    private GreenMail mailServer() throws Exception {
        // Port 0 with dynamicPort lets GreenMail pick free ports on the loopback address; the
        // tests read them back through getImap and getPop3.
        GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "imap").dynamicPort(),
                new ServerSetup(0, "127.0.0.1", "pop3").dynamicPort() });
        mail.start();
        // Login "joe" with password "pw" is what the scripts pass as username and password.
        GreenMailUser joe = mail.setUser("joe@localhost", "joe", "pw");
        String[] dates = { "2024-01-05", "2024-02-10", "2024-03-15" };
        for (int i = 0; i < 3; i++) {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setFrom(new InternetAddress("ann@localhost"));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress("joe@localhost"));
            message.setSubject("Note " + (i + 1));
            // Noon on each date, so each message falls clearly inside or outside a day-based
            // window.
            message.setSentDate(java.sql.Timestamp.valueOf(dates[i] + " 12:00:00"));
            message.setText("Body number " + (i + 1) + ".");
            joe.deliver(message);
        }
        return mail;
    }

    @Test
    public void mailExtractorReadsImapInTheDateWindow() throws Exception {
        GreenMail mail = mailServer();
        try {
            // The window starts at an ISO date and ends at an MM/dd/yyyy date; the expected files
            // show that the end day is inclusive.
            assertEquals(0, cemap("<MailExtractor protocol=\"imap\" username=\"joe\" password=\"pw\" server=\"127.0.0.1:"
                    + mail.getImap().getPort() + "\" startdate=\"2024-02-01\" enddate=\"03/15/2024\" outputDirectory=\"out\"/>"));
        } finally {
            mail.stop();
        }
        // Files keep the message's position in the box, so the window yields INBOX_2 and INBOX_3,
        // not a renumbered 1 and 2.
        assertEquals(Arrays.asList("INBOX_2.txt", "INBOX_3.txt"), list("out"));
        String text = read("out/INBOX_3.txt");
        // Each file is a header block of From, To, Date and Subject, then a blank line, then the
        // body.
        assertTrue(text, text.startsWith("From: ann@localhost\nTo: joe@localhost\nDate: "));
        assertTrue(text, text.endsWith("\nSubject: Note 3\n\nBody number 3.\n"));
    }

    @Test
    public void mailExtractorReadsPop3UpToMaxcount() throws Exception {
        GreenMail mail = mailServer();
        try {
            assertEquals(0, cemap("<MailExtractor protocol=\"pop3\" username=\"joe\" password=\"pw\" server=\"127.0.0.1:"
                    + mail.getPop3().getPort() + "\" maxcount=\"2\" outputDirectory=\"out\"/>"));
        } finally {
            mail.stop();
        }
        // maxcount 2 keeps the first two of the three messages.
        assertEquals(Arrays.asList("INBOX_1.txt", "INBOX_2.txt"), list("out"));
        assertTrue(read("out/INBOX_2.txt").endsWith("\nSubject: Note 2\n\nBody number 2.\n"));
    }

    @Test
    public void mboxExtractorSplitsAtFromLines() throws Exception {
        // Two messages separated by "From " lines; the first body has a ">From" line and the
        // second is HTML.
        write("mail.mbox", "From ann@x Mon Jan  1 00:00:00 2024\nFrom: ann@x\nSubject: One\n\nHello there.\n>From the start.\n\n"
                + "From bob@x Tue Jan  2 00:00:00 2024\nFrom: bob@x\nSubject: Two\nContent-Type: text/html\n\n<p>Second <b>body</b>.</p>\n");
        assertEquals(0, cemap("<MboxExtractor inputFile=\"mail.mbox\" outputDirectory=\"out\"/>"));
        assertEquals(Arrays.asList("mail_1.txt", "mail_2.txt"), list("out"));
        // The ">" quoting is removed, and headers the message lacks still appear with empty
        // values.
        assertEquals("From: ann@x\nTo: \nDate: \nSubject: One\n\nHello there.\nFrom the start.\n", read("out/mail_1.txt"));
        // The HTML body is reduced to its text.
        assertTrue(read("out/mail_2.txt").endsWith("Subject: Two\n\nSecond body.\n"));
    }

    /**
     * users.txt holds the login, and each file in comp.test is one article; the callers close the
     * returned socket with try-with-resources.
     */
    private ServerSocket newsServer() throws Exception {
        write("news/users.txt", "joe:pw\n");
        write("news/comp.test/a", "From: ann@x\nSubject: First\nDate: Mon, 1 Jan 2024 10:00:00 +0000\n\nNews one.\n.dot line\n");
        write("news/comp.test/b", "From: bob@x\nSubject: Second\nDate: Tue, 2 Jan 2024 10:00:00 +0000\n\nNews two.\n");
        return NntpStandIn.start(0, new File(dir, "news"));
    }

    @Test
    public void nntpExtractorReadsTheGroup() throws Exception {
        try (ServerSocket news = newsServer()) {
            assertEquals(0, cemap("<NNTPExtractor server=\"127.0.0.1:" + news.getLocalPort()
                    + "\" group=\"comp.test\" username=\"joe\" password=\"pw\" outputDirectory=\"out\"/>"));
        }
        assertEquals(Arrays.asList("comp.test_1.txt", "comp.test_2.txt"), list("out"));
        // The body line that starts with a dot comes through unchanged.
        assertTrue(read("out/comp.test_1.txt").endsWith("Subject: First\n\nNews one.\n.dot line\n"));
        assertTrue(read("out/comp.test_2.txt").startsWith("From: bob@x\n"));
    }

    @Test
    public void nntpExtractorWithoutGroupWarnsAndWritesNothing() throws Exception {
        try (ServerSocket news = newsServer()) {
            // A missing group is not an error: the exit status stays 0, two warnings are logged
            // and no file is written.
            assertEquals(0, cemap("<NNTPExtractor server=\"127.0.0.1:" + news.getLocalPort() + "\" outputDirectory=\"out\"/>"));
        }
        assertTrue(output.contains("Please verify that the attributes server and group exist!"));
        assertTrue(output.contains("No newsgroup given"));
        assertEquals(Arrays.asList(), list("out"));
    }

    @Test
    public void outlookExtractorLogsAMissingFile() throws Exception {
        // A missing PST file is logged, but the run still exits 0 with an empty output folder.
        assertEquals(0, cemap("<OutlookExtractor inputPSTFile=\"none.pst\" outputDirectory=\"out\"/>"));
        assertTrue(output.contains("The PST file none.pst does not exist."));
        assertEquals(Arrays.asList(), list("out"));
    }
}
