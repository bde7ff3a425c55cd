// Stand-in for the XML rule engine library: what the parser asks of a rule.
package com.xml.parser.rules;

import com.a.a.a.c;

public interface Rule {

    c getType();

    String getPath();

    String[] getAttributeNames();

    void a(boolean start, Object token);

    void a(String text, Object token);

    void a(int index, String value, Object token);
}
