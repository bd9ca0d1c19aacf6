/*
 * Holds an XML response string and turns it into calendar objects. Each public parse method first
 * re-parses the whole string into a DOM through buildDocument, then runs an XPath query and copies
 * the text of matching child elements into a DayPanchanga or RashiDetail. parseFeedResponse and
 * parseResponse pick the single row for a given year, month and date, parsePanchanga collects
 * every row, and parseRashiResponse picks one rashi element by position. Month names become
 * zero-based indexes through a static map shared by all instances. Parse and query failures are
 * printed and yield empty results, while a non-numeric date or year still throws.
 */
package com.zensanix.shreepanchanga;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses panchanga and rashi details from an XML response.
 * 
 */
public class PanchangaParser {

	/**
	 * Log tag for the debug output of the query strings and the row count.
	 */
	private static final String TAG = "Panchanga";

	/**
	 * DOM built from mResponse and reassigned by buildDocument on every parse call; it stays null
	 * until a parse succeeds.
	 */
	protected Document mDocument;

	public final String TITLE = "title";

	public final String GUID = "guid";

	public final String DESCRIPTION = "description";

	public final String LINK = "link";

	public final String PUBDATE = "pubDate";

	/**
	 * Raw XML text, set once by the constructor and read again by every parse call.
	 */
	private String mResponse;

	/**
	 * Set to 0 in the constructor and not changed anywhere in this class, so getRequestId returns
	 * 0.
	 */
	private int mRequestID;

	/**
	 * Element names inside a row, compared case-insensitively, so date or Date also match; DAY is
	 * reused for the lucky-days child of a rashi.
	 */
	private static final String DATE = "DATE";

	private static final String MONTH = "MONTH";

	private static final String YEAR = "YEAR";

	private static final String DAY = "DAY";

	private static final String SAMVATHSARA = "SAMVATHSARA";

	private static final String AAYANA = "AAYANA";

	private static final String RUTHU = "RUTHU";

	private static final String MAASA = "MAASA";

	private static final String PAKSHA = "PAKSHA";

	private static final String THITHI = "THITHI";

	private static final String NAKSHATRA = "NAKSHATRA";

	private static final String RAAHUKAALA = "RAAHUKAALA";

	private static final String SURYODAYA = "SURYODAYA";

	private static final String SURYASTHA = "SURYASTHA";

	private static final String VISHESHA = "VISHESHA";
	
	/**
	 * Child element names of a rashi entry, also compared case-insensitively.
	 */
	private static final String STONE = "stone";
	
	private static final String NUMBER = "number";
	
	private static final String COLOUR = "colour";

	/**
	 * Lowercase names in calendar order; each name's index becomes its month number, so january
	 * maps to 0 and december to 11.
	 */
	private static String[] months = { "january", "february", "march", "april",
			"may", "june", "july", "august", "september", "october", "november",
			"december" };

	private static final int MONTHS = 12;

	/**
	 * Static, so every parser shares it; each constructor writes the same twelve keys with the
	 * same values, leaving the contents unchanged after the first.
	 */
	private static HashMap<String, Integer> mMonthsMap = new HashMap<String, Integer>();

	/**
	 * Only stores the response; no parsing happens until one of the parse methods runs.
	 */
	public PanchangaParser(String response) {
		setResponseString(response);
		mRequestID = 0;

		for (int i = 0; i < MONTHS; i++) {
			mMonthsMap.put(months[i], i);
		}
	}

	/**
	 * Delegates directly, so both names give the same result.
	 */
	public DayPanchanga parseResponse(int year, String month, int date) {
		return parseFeedResponse(year, month, date);
	}

	/**
	 * Returns a DayPanchanga for the first row whose year, month and date attributes equal the
	 * arguments as text. It returns an empty DayPanchanga if parsing fails or nothing matches.
	 * month is compared with the attribute exactly as given, so its spelling and case must match
	 * the XML.
	 */
	@TargetApi(8)
	public DayPanchanga parseFeedResponse(int year, String month, int date) {
		buildDocument();
		DayPanchanga post = new DayPanchanga();
		// A null document means buildDocument failed on the first attempt, and the empty post is
		// returned.
		if (mDocument != null) {
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			XPathExpression expr;
			try {
				// Every predicate must hold, so the row must carry all three attributes; an int
				// date of 5 is written as "5" and will not match an attribute written "05".
				String compileExpression = "//row[@year=\"" + year
						+ "\"][@month=\"" + month + "\"][@date=\"" + date + "\"]";
				Log.d(TAG, "compile expression: " + compileExpression);
				expr = xpath.compile(compileExpression);

				NodeList elementList = (NodeList) expr.evaluate(mDocument,
						XPathConstants.NODESET);
				// Only the first matching row is used; later rows with the same attributes are
				// ignored.
				if (elementList.getLength() > 0) {
					Node node = elementList.item(0);

					NodeList childNodes = node.getChildNodes();

					// Children include whitespace text nodes between elements, which is why every
					// branch checks for ELEMENT_NODE; the branches are independent, so an element
					// repeated within a row overwrites the earlier value.
					for (int j = 0; j < childNodes.getLength(); j++) {
						Node title = childNodes.item(j);

						if (title.getNodeType() == Node.ELEMENT_NODE
								&& DATE.equalsIgnoreCase(title.getNodeName())) {
							// An empty or non-numeric DATE makes parseInt throw
							// NumberFormatException, which is not caught here and leaves the
							// method.
							post.mDay = Integer.parseInt(getChildValue(title));
						}

						if (title.getNodeType() == Node.ELEMENT_NODE
								&& MONTH.equalsIgnoreCase(title.getNodeName())) {
							String monthName = getChildValue(title);
							monthName = monthName.toLowerCase();

							// Trims surrounding whitespace, as the same lookup in parsePanchanga does. A
							// name still not in the map, such as an abbreviation, unboxes a null
							// Integer and throws NullPointerException.
							post.mMonth = mMonthsMap.get(monthName.trim());
						}

						if (title.getNodeType() == Node.ELEMENT_NODE
								&& YEAR.equalsIgnoreCase(title.getNodeName())) {
							post.mYear = Integer.parseInt(getChildValue(title));
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& DAY.equalsIgnoreCase(title.getNodeName())) {
							post.mWeekDay = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& SAMVATHSARA.equalsIgnoreCase(title
										.getNodeName())) {
							post.mSamvatsara = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& AAYANA.equalsIgnoreCase(title.getNodeName())) {
							post.mAayana = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& RUTHU.equalsIgnoreCase(title.getNodeName())) {
							post.mRuthu = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& MAASA.equalsIgnoreCase(title.getNodeName())) {
							post.mMaasa = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& PAKSHA.equalsIgnoreCase(title.getNodeName())) {
							post.mPaksha = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& THITHI.equalsIgnoreCase(title.getNodeName())) {
							post.mTithi = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& NAKSHATRA.equalsIgnoreCase(title
										.getNodeName())) {
							post.mNakshatra = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& RAAHUKAALA.equalsIgnoreCase(title
										.getNodeName())) {
							post.mRaahuKaala = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& SURYODAYA.equalsIgnoreCase(title
										.getNodeName())) {
							post.mSuryodaya = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& SURYASTHA.equalsIgnoreCase(title
										.getNodeName())) {
							post.mSuryaastha = getChildValue(title);
						}
						if (title.getNodeType() == Node.ELEMENT_NODE
								&& VISHESHA.equalsIgnoreCase(title
										.getNodeName())) {
							post.mDinaVishesha = getChildValue(title);
						}
					}
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}

		}
		return post;
	}

	/**
	 * Concatenates the node values of the direct children, so <THITHI>Dashami</THITHI> gives
	 * "Dashami" and text split around a CDATA section is joined back together. An element child
	 * has a null node value, which StringBuilder appends as the text null. A null or childless
	 * node gives the empty string.
	 */
	private String getChildValue(Node child) {
		StringBuilder sb = new StringBuilder();
		if (child != null) {
			NodeList children = child.getChildNodes();
			if (children != null) {
				for (int k = 0; k < children.getLength(); k++) {
					Node node = children.item(k);
					sb.append(node.getNodeValue());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns one DayPanchanga per row element, in document order, and an empty list if parsing
	 * fails, no row exists or the query fails.
	 */
	@SuppressLint("NewApi")
	public List<DayPanchanga> parsePanchanga() {
		ArrayList<DayPanchanga> panchangaList = new ArrayList<DayPanchanga>();
		buildDocument();
		if (mDocument != null) {
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			XPathExpression expr;
			try {
				String compileExpression = "//row";
				expr = xpath.compile(compileExpression);

				NodeList elementList = (NodeList) expr.evaluate(mDocument,
						XPathConstants.NODESET);
				int size = elementList.getLength();
				Log.d(TAG, "nl.length: " + size);
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						DayPanchanga post = new DayPanchanga();
						Node node = elementList.item(i);
						NodeList childNodes = node.getChildNodes();

						for (int j = 0; j < childNodes.getLength(); j++) {
							Node title = childNodes.item(j);

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& DATE.equalsIgnoreCase(title
											.getNodeName())) {
								post.mDay = Integer
										.parseInt(getChildValue(title));
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& MONTH.equalsIgnoreCase(title
											.getNodeName())) {
								String monthName = getChildValue(title);
								monthName = monthName.toLowerCase();

								// Refills the shared map if it has been emptied, so the lookup
								// below can still resolve names; the constructor will already have
								// filled it.
								if (mMonthsMap == null
										|| mMonthsMap.size() == 0) {
									Log.d(TAG, "Months Map is null");
									mMonthsMap = new HashMap<String, Integer>();
									for (int m = 0; m < MONTHS; m++) {
										mMonthsMap.put(months[m], m);
									}
								}

								if (mMonthsMap != null) {
									// The lookup yields the zero-based index: " March " lowercases
									// and trims to march and gives 2.
									post.mMonth = mMonthsMap.get(monthName
											.trim());
								}
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& YEAR.equalsIgnoreCase(title
											.getNodeName())) {
								// As with DATE, a non-numeric YEAR throws NumberFormatException
								// out of the method, discarding rows already collected.
								post.mYear = Integer.parseInt(getChildValue(title));
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& DAY.equalsIgnoreCase(title.getNodeName())) {
								post.mWeekDay = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& SAMVATHSARA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mSamvatsara = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& AAYANA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mAayana = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& RUTHU.equalsIgnoreCase(title
											.getNodeName())) {
								post.mRuthu = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& MAASA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mMaasa = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& PAKSHA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mPaksha = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& THITHI.equalsIgnoreCase(title
											.getNodeName())) {
								post.mTithi = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& NAKSHATRA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mNakshatra = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& RAAHUKAALA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mRaahuKaala = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& SURYODAYA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mSuryodaya = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& SURYASTHA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mSuryaastha = getChildValue(title);
							}

							if (title.getNodeType() == Node.ELEMENT_NODE
									&& VISHESHA.equalsIgnoreCase(title
											.getNodeName())) {
								post.mDinaVishesha = getChildValue(title);
							}

						}

						// The post is added even when the row had none of the known children,
						// giving an entry with only default fields.
						panchangaList.add(post);
					}
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		return panchangaList;
	}

	private void setResponseString(String response) {
		mResponse = response;
	}

	/**
	 * Parses mResponse afresh on each call and stores the result in mDocument. Namespace awareness
	 * is on, so getNodeName returns the qualified name with any prefix. On failure the stack trace
	 * is printed and mDocument keeps its earlier value, null on the first call. A null response
	 * makes the StringReader constructor throw NullPointerException outside the try block.
	 */
	private void buildDocument() {
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(mResponse));

		try {
			DocumentBuilderFactory dcFactory = DocumentBuilderFactory
					.newInstance();
			dcFactory.setNamespaceAware(true);
			// keep external entities from being resolved where the parser supports it
			try {
				dcFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dcFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder documentBuilder = dcFactory.newDocumentBuilder();
			mDocument = documentBuilder.parse(is);

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}

	}

	public int getRequestId() {
		return mRequestID;
	}

	public String getResponseString() {
		return mResponse;
	}

	/**
	 * Returns the lucky stones, days, numbers and colours of the first rashi element whose
	 * position attribute equals the argument. RashiDetail is left empty when nothing matches or
	 * parsing fails. Values stay raw strings with no number parsing, so malformed content cannot
	 * throw here.
	 */
	@TargetApi(8)
	public RashiDetail parseRashiResponse(int position) {
		RashiDetail rashiDetails = new RashiDetail();
		buildDocument();
		if (mDocument != null) {
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			XPathExpression expr;
			try {
				String compileExpression = "//rashi[@position=\"" + position
						+ "\"]";
				Log.d(TAG, "compile expression: " + compileExpression);
				expr = xpath.compile(compileExpression);

				NodeList elementList = (NodeList) expr.evaluate(mDocument,
						XPathConstants.NODESET);
				if (elementList.getLength() > 0) {
					Node node = elementList.item(0);

					NodeList childNodes = node.getChildNodes();

					// As with day rows, non-element children are skipped and a repeated child
					// overwrites the earlier value.
					for (int j = 0; j < childNodes.getLength(); j++) {
						Node title = childNodes.item(j);

						if (title.getNodeType() == Node.ELEMENT_NODE
								&& STONE.equalsIgnoreCase(title.getNodeName())) {
							rashiDetails.mLuckyStones = getChildValue(title);
						}

						if (title.getNodeType() == Node.ELEMENT_NODE
								&& DAY.equalsIgnoreCase(title.getNodeName())) {
							rashiDetails.mLuckyDays = getChildValue(title);
						}

						if (title.getNodeType() == Node.ELEMENT_NODE
								&& NUMBER.equalsIgnoreCase(title.getNodeName())) {
							rashiDetails.mLuckyNumbers = getChildValue(title);
						}

						if (title.getNodeType() == Node.ELEMENT_NODE
								&& COLOUR.equalsIgnoreCase(title.getNodeName())) {
							rashiDetails.mLuckyColors = getChildValue(title);
						}

					}
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}

		}
		return rashiDetails;
	}

}
