/*
 * Helpers for pull-parsing XML: read an element's text, and read an attribute by name.
 */
package com.mivorio.dev245803.app290191;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		// nextText expects the parser on a start tag and leaves it on the matching end tag; the
		// check below moves on only if it isn't there.
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Names match case-insensitively and the first match wins, so "HREF" finds "href". A null or
	 * empty name, or no match, yields "".
	 */
	public static String readAttribute(XmlPullParser parser, String name) {
		if (name == null || "".equals(name)){
			return "";
		} else {
			int len=parser.getAttributeCount();
			for( int i=0;i<len;i++) {
				if (name.equalsIgnoreCase(parser.getAttributeName(i))){
					return parser.getAttributeValue(i);
				}
			}
			return "";
		}
	}
}
