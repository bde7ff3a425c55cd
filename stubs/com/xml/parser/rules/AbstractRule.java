// Stand-in for the XML rule engine library: the base of rules matched by path.
package com.xml.parser.rules;

public abstract class AbstractRule implements Rule {

    private final RuleType type;
    private final String path;
    private final String[] attributes;

    public AbstractRule(RuleType type, String path, String... attributes) {
        this.type = type;
        this.path = path;
        this.attributes = attributes;
    }

    public RuleType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String[] getAttributeNames() {
        return attributes;
    }

    /** TAG rules: the start (true) or end (false) of the element. */
    public void onTag(boolean start, Object token) {
    }

    /** CHARACTER rules: the element's text at its end. */
    public void onText(String text, Object token) {
    }

    /** ATTRIBUTE rules: once per listed attribute, in the listed order (null when absent). */
    public void onAttribute(int index, String value, Object token) {
    }
}
