package edu.cmu.casos.script;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * <b>CEMap Parser</b>
 *
 * <p/>
 *
 * This program automates content extraction. It takes a file that describes the
 * commands input parametres
 */
public class Main implements PropertyChangeListener
{

	/**
	 * The same loggers and timer serve every instance of Main.
	 */
	private static Logger logger = Logger.getLogger(Main.class);
	private static final Logger timingLogger = Logger
			.getLogger("timingLogger");
	private static final ExecutionTimer timer = new ExecutionTimer();

	Document doc;

	/**
	 * This is the base output directory for each pass. It starts empty and only WebExtractor
	 * changes it.
	 */
	String textDirectory = "";

	String tempWorkspace, destination, userDirectory;
	/**
	 * Steps accumulate here across calls, with "::" after each one.
	 */
	StringBuilder stepsBuffer = new StringBuilder();

	private Task task;

	private ArrayList<DateFolder> outputDirectories;

	/*
	 * This method reads the CEMap and runs through the tree
	 */
	public void parseCEMap()
	{
		ParserPosition position = null;
		// Repeats while the overload hands back a position to resume from. A null result ends the
		// run.
		while( (position = parseCEMap(position)) != null)
		{
		}
	}

	public ParserPosition parseCEMap(ParserPosition position)
	{
		String feed, protocol, username, password, server, folder, startDate, endDate, maxcount;
		String key, secret, categories, input, url, group;
		// The document is loaded once, on the first parse, and reused by later calls.
		if (doc == null)
		{
			loadFile();
		}

		// Every call restarts from textDirectory. A step with an outputDirectory attribute then
		// moves destination to userDirectory, and later steps without that attribute in the same
		// pass write there too.
		destination = textDirectory;

		CEMapUtilities cemapUtilities = new CEMapUtilities();

		// Only the first CEMap element is read, and any later ones are ignored.
		NodeList nodeList = doc.getElementsByTagName("CEMap");
		Element docNodeElement;
		if (nodeList != null && nodeList.getLength() > 0)
		{
			Node docNodeSearch = nodeList.item(0);
			if (docNodeSearch.getNodeType() == Node.ELEMENT_NODE)
			{
				nodeList = ((Element) docNodeSearch).getChildNodes();
				int startIndex = 0;
				if (position != null)
				{
					// The index counts all child nodes, including whitespace text nodes, not only
					// elements.
					startIndex = position.getIndex();
				}
				// Cancellation is checked before each child node, and each branch checks it again.
				for (int i = startIndex; i < nodeList.getLength()
						&& !task.isCancelled(); i++)
				{
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						docNodeElement = (Element) node;
						if (docNodeElement.getNodeName().equals(
								"BlogExtractor")
								&& !task.isCancelled())
						{
							// The timer is shared and static. If an extractor throws, the
							// exception leaves this method before timer.end and the step record.
							timer.start();
							logger.info("Extracting blog...");
							// Called before userDirectory or tempWorkspace is passed on, so
							// whatever it sets for this element is in place for the call.
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("feed"))
							{
								// This only logs. The attribute is still read below, and
								// getAttributeNode returns null when it is absent.
								logger.info("Please verify that the attribute feed exists!");
							}
							feed = docNodeElement.getAttributeNode("feed")
									.getValue();
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.blogExtractor(feed,
										userDirectory, tempWorkspace);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.blogExtractor(feed, destination,
										tempWorkspace);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"MailExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting mail...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("protocol")
									|| !docNodeElement.hasAttribute("username")
									|| !docNodeElement.hasAttribute("password")
									|| !docNodeElement.hasAttribute("server"))
							{
								logger.warn("Please verify that the attributes protocol, username, password, and server exist!");
							}
							protocol = docNodeElement.getAttributeNode(
									"protocol").getValue();
							username = docNodeElement.getAttributeNode(
									"username").getValue();
							password = docNodeElement.getAttributeNode(
									"password").getValue();
							server = docNodeElement.getAttributeNode("server")
									.getValue();
							// The optional attributes are reset to null so that an absent
							// attribute reaches the extractor as null.
							folder = null;
							startDate = null;
							endDate = null;
							maxcount = null;
							if (docNodeElement.hasAttribute("folder"))
							{
								folder = docNodeElement.getAttributeNode(
										"folder").getValue();
							}
							if (docNodeElement.hasAttribute("startdate"))
							{
								startDate = docNodeElement.getAttributeNode(
										"startdate").getValue();
							}
							if (docNodeElement.hasAttribute("enddate"))
							{
								endDate = docNodeElement.getAttributeNode(
										"enddate").getValue();
							}
							if (docNodeElement.hasAttribute("maxcount"))
							{
								maxcount = docNodeElement.getAttributeNode(
										"maxcount").getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.mailExtractor(protocol,
										username, password, server, folder,
										startDate, endDate, maxcount,
										userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.mailExtractor(protocol,
										username, password, server, folder,
										startDate, endDate, maxcount,
										destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"FacebookExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting Facebook...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("key")
									|| !docNodeElement.hasAttribute("secret"))
							{
								logger.warn("Please verify that the attributes key and secret exist!");
							}
							key = docNodeElement.getAttributeNode("key")
									.getValue();
							secret = docNodeElement.getAttributeNode("secret")
									.getValue();
							categories = null;
							if (docNodeElement.hasAttribute("categories"))
							{
								categories = docNodeElement.getAttributeNode(
										"categories").getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.facebookExtractor(key, secret,
										categories, userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.facebookExtractor(key, secret,
										categories, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"MboxExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting mbox...");
							directorySetupPreProcessing(docNodeElement);
							input = docNodeElement
									.getAttributeNode("inputFile").getValue();
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.mboxExtractor(input,
										userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.mboxExtractor(input, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"NNTPExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting mail...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("server")
									|| !docNodeElement.hasAttribute("group"))
							{
								logger.warn("Please verify that the attributes server and group exist!");
							}
							server = docNodeElement.getAttributeNode("server")
									.getValue();
							group = null;
							username = null;
							password = null;
							startDate = null;
							endDate = null;
							maxcount = null;
							if (docNodeElement.hasAttribute("username"))
							{
								username = docNodeElement.getAttributeNode(
										"username").getValue();
							}
							if (docNodeElement.hasAttribute("password"))
							{
								password = docNodeElement.getAttributeNode(
										"password").getValue();
							}
							if (docNodeElement.hasAttribute("startdate"))
							{
								startDate = docNodeElement.getAttributeNode(
										"startdate").getValue();
							}
							if (docNodeElement.hasAttribute("enddate"))
							{
								endDate = docNodeElement.getAttributeNode(
										"enddate").getValue();
							}
							if (docNodeElement.hasAttribute("maxcount"))
							{
								maxcount = docNodeElement.getAttributeNode(
										"maxcount").getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.nntpExtractor(server, group,
										username, password, startDate,
										endDate, maxcount, userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.nntpExtractor(server, group,
										username, password, startDate,
										endDate, maxcount, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"OutlookExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting outlook...");
							directorySetupPreProcessing(docNodeElement);
							String inputPST = null;
							String inputDBX = null;
							String sender = null;
							String recipient = null;
							int count = 0;
							if (docNodeElement.hasAttribute("inputPSTFile"))
							{
								inputPST = docNodeElement.getAttributeNode(
										"inputPSTFile").getValue();
							}
							if (docNodeElement.hasAttribute("inputDBXFile"))
							{
								inputDBX = docNodeElement.getAttributeNode(
										"inputDBXFile").getValue();
							}
							if (docNodeElement.hasAttribute("count"))
							{
								// count stays 0 when the attribute is absent. A non-numeric value
								// makes parseInt throw NumberFormatException.
								count = Integer.parseInt(docNodeElement
										.getAttributeNode("count").getValue());
							}
							if (docNodeElement.hasAttribute("sender"))
							{
								sender = docNodeElement.getAttributeNode(
										"sender").getValue();
							}
							if (docNodeElement.hasAttribute("recipient"))
							{
								recipient = docNodeElement.getAttributeNode(
										"recipient").getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.outlookExtractor(inputPST,
										inputDBX, count, sender, recipient,
										userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.outlookExtractor(inputPST,
										inputDBX, count, sender, recipient,
										destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"RSSExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting RSS...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("feed"))
							{
								logger.warn("Please verify that the attribute feed exists!");
							}
							feed = docNodeElement.getAttributeNode("feed")
									.getValue();
							boolean fetchLinks = false;
							if (docNodeElement.hasAttribute("fetchlinks"))
							{
								// Only the exact value "y" turns fetching on. "Y", "yes" and every
								// other value leave it false.
								if (docNodeElement.getAttributeNode(
										"fetchlinks").getValue().equals("y"))
								{
									fetchLinks = true;
								}
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.rssExtractor(feed, fetchLinks,
										userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.rssExtractor(feed, fetchLinks,
										destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"TwitterExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting Twitter...");
							directorySetupPreProcessing(docNodeElement);
							username = null;
							password = null;
							String searchterm = null;
							boolean currenttrends = false;
							String dailytrends = null;
							String weeklytrends = null;
							String generatenetwork = null;
							String maxfollowers = null;
							String results = null;
							String language = null;
							String latitude = null;
							String longitude = null;
							String radius = null;
							String unit = null;
							if (docNodeElement.hasAttribute("username"))
							{
								username = docNodeElement.getAttributeNode(
										"username").getValue();
							}
							if (docNodeElement.hasAttribute("password"))
							{
								password = docNodeElement.getAttributeNode(
										"password").getValue();
							}
							if (docNodeElement.hasAttribute("search"))
							{
								searchterm = docNodeElement.getAttributeNode(
										"search").getValue();
							}
							if (docNodeElement.hasAttribute("currenttrends"))
							{
								// As with fetchlinks, only the exact value "y" sets currenttrends.
								if (docNodeElement.getAttributeNode(
										"currenttrends").getValue().equals("y"))
								{
									currenttrends = true;
								}
							}
							if (docNodeElement.hasAttribute("dailytrends"))
							{
								dailytrends = docNodeElement.getAttributeNode(
										"dailytrends").getValue();
							}
							if (docNodeElement.hasAttribute("weeklytrends"))
							{
								weeklytrends = docNodeElement.getAttributeNode(
										"weeklytrends").getValue();
							}
							if (docNodeElement.hasAttribute("generatenetwork"))
							{
								generatenetwork = docNodeElement
										.getAttributeNode("generatenetwork")
										.getValue();
							}
							if (docNodeElement.hasAttribute("maxfollowers"))
							{
								maxfollowers = docNodeElement.getAttributeNode(
										"maxfollowers").getValue();
							}
							if (docNodeElement.hasAttribute("results"))
							{
								results = docNodeElement.getAttributeNode(
										"results").getValue();
							}
							if (docNodeElement.hasAttribute("language"))
							{
								language = docNodeElement.getAttributeNode(
										"language").getValue();
							}
							if (docNodeElement.hasAttribute("latitude"))
							{
								latitude = docNodeElement.getAttributeNode(
										"latitude").getValue();
							}
							if (docNodeElement.hasAttribute("longitude"))
							{
								longitude = docNodeElement.getAttributeNode(
										"longitude").getValue();
							}
							if (docNodeElement.hasAttribute("radius"))
							{
								radius = docNodeElement
										.getAttributeNode("radius").getValue();
							}
							if (docNodeElement.hasAttribute("unit"))
							{
								unit = docNodeElement.getAttributeNode("unit")
										.getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.twitterExtractor(username,
										password, searchterm, currenttrends,
										dailytrends, weeklytrends,
										generatenetwork, maxfollowers, results,
										language, latitude, longitude, radius,
										unit, userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.twitterExtractor(username,
										password, searchterm, currenttrends,
										dailytrends, weeklytrends,
										generatenetwork, maxfollowers, results,
										language, latitude, longitude, radius,
										unit, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"WebExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Downloading web site...");
							directorySetupPreProcessing(docNodeElement);
							url = docNodeElement.getAttributeNode("url")
									.getValue();
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								// webScraper takes the directory first and the url second, the
								// reverse of the other extractors.
								cemapUtilities
										.webScraper(userDirectory, url);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.webScraper(destination, url);
							}
							// Only WebExtractor carries its destination into textDirectory, so a
							// later call of parseCEMap starts from the site it downloaded.
							textDirectory = destination;
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"WikiExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting Wiki...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("url")
									|| !docNodeElement.hasAttribute("article"))
							{
								logger.warn("Please verify that the attributes url and article exist!");
							}
							url = docNodeElement.getAttributeNode("url")
									.getValue();
							String wikiTitle = docNodeElement.getAttributeNode(
									"article").getValue();
							boolean crawlImmediate = false;
							if (docNodeElement.hasAttribute("crawlimmediate"))
							{
								// Only the exact value "y" sets crawlImmediate.
								if (docNodeElement.getAttributeNode(
										"crawlimmediate").getValue().equals("y"))
								{
									crawlImmediate = true;
								}
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.wikiExtractor(url, wikiTitle,
										crawlImmediate, userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.wikiExtractor(url, wikiTitle,
										crawlImmediate, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else
						{
							// Any element with an unknown name lands here. A known extractor name
							// also lands here if the task is cancelled after the loop test.
							anywhereCommand(docNodeElement);
						}

						// Tell the user where everything went...
						Attr outputDirectoryNode = docNodeElement.getAttributeNode("outputDirectory");
						// getAttributeNode returns null when the step has no outputDirectory, so
						// nothing is logged for it.
						if (outputDirectoryNode != null) {
							logger.info("Wrote output to " + outputDirectoryNode.getValue());
						}

						// Record the executed step and its attributes
						stepsBuffer.append(docNodeSearch.getNodeName());
						stepsBuffer.append('/');
						stepsBuffer.append(docNodeElement.getNodeName());
						NamedNodeMap attrs = docNodeElement.getAttributes();
						for (int k = 0; k < attrs.getLength(); ++k) {
							stepsBuffer.append(',');
							stepsBuffer.append(attrs.item(k).getNodeName());
							stepsBuffer.append('=');
							stepsBuffer.append(attrs.item(k).getNodeValue());
						}
						stepsBuffer.append("::");
					}
					// Runs after every child node, text nodes included, so the directory list
					// never carries over from one step to the next. outputDirectories must be set
					// before parsing starts.
					outputDirectories.clear();
				}
			} // if NODE_ELEMENT

		}
		// This is the only return, so parseCEMap() makes a single pass.
		return null;
	}

	public void parseExtractors()
	{
		ParserPosition position = null;
		// Same resume loop as parseCEMap(): it runs until the overload returns null.
		while( (position = parseExtractors(position)) != null)
		{
		}
	}

	/**
	 * Marks where a pass resumes, as an index into the CEMap element's child nodes.
	 */
	class ParserPosition
	{
		private int index;
		
		public ParserPosition(int newIndex) { index = newIndex; }
		
		public int getIndex() { return index; }
	}
}
