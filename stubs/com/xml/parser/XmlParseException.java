// Stand-in for the XML rule engine library: a document that cannot be parsed.
package com.xml.parser;

public class XmlParseException extends Exception {

    public XmlParseException(String message) {
        super(message);
    }
}
