// Stand-in for the XML rule engine library: what the parser asks of a rule.
package com.xml.parser.rules;

public interface Rule {

    RuleType getType();

    String getPath();

    String[] getAttributeNames();

    void onTag(boolean start, Object token);

    void onText(String text, Object token);

    void onAttribute(int index, String value, Object token);
}
