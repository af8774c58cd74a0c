package com.lorvirel.playerprolegacy.utils;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class XmlUtils {

  /**
   * Formats as UTC ISO 8601, e.g. 2000-01-01T00:00:00Z. SimpleDateFormat is not thread-safe, so
   * shared use needs outside locking.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

  private static final SAXParserFactory parserFactory;

  static {
    // Initialize date format
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

    // Initialize sax
    parserFactory = SAXParserFactory.newInstance();
    parserFactory.setValidating(false);
    parserFactory.setNamespaceAware(true);
    // Do not resolve external entities, nor fetch an external DTD (such as a plist's)
    try {
      // Each feature is set on its own, but a failure on one skips those after it.
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (Exception e) {
      // Feature not supported by this parser
    }
  }

  public static String percentEncode(String s) {
    try {
      // URLEncoder.encode replaces space with "+", while in
      // Url-Encoding it should be replaced with %20
      // and "*" should be encoded as %2A
      String text = URLEncoder.encode(s, "UTF-8");
      // Fast path: with none of the three sequences that need rewriting, the URLEncoder output is
      // returned as is.
      if (text.indexOf("+") == -1 && text.indexOf("*") == -1 && text.indexOf("%7E") == -1) {
        return text;
      }

      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c == '+') {
          sb.append("%20");
        } else if (c == '*') {
          sb.append("%2A");
        } else if (c == '%') {
          // "%7E" is turned back into "~"
          char next = text.charAt(++i);
          if (text.charAt(i) == '7') {
            char next2 = text.charAt(++i);
            if (text.charAt(i) == 'E') {
              sb.append('~');
            } else {
              sb.append("%7");
              sb.append(next2);
            }
          }
          else {
            sb.append('%');
            sb.append(next);
          }
        } else {
          sb.append(c);
        }
      }

      return sb.toString();

    } catch (Exception ex) {
      // Fall back to the unencoded input
    }

    return s;
  }

  public static SAXParser newSaxParser() throws ParserConfigurationException, SAXException {
    // Locks on the shared factory because SAXParserFactory is not guaranteed to be thread-safe;
    // each caller gets its own parser.
    synchronized (parserFactory) {
      return parserFactory.newSAXParser();
    }
  }
}
