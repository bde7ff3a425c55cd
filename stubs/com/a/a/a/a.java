// Stand-in for the XML rule engine library: the base of rules matched by path.
package com.a.a.a;

import com.xml.parser.rules.Rule;

public abstract class a implements Rule {

    private final c type;
    private final String path;
    private final String[] attributes;

    public a(c type, String path, String... attributes) {
        this.type = type;
        this.path = path;
        this.attributes = attributes;
    }

    public c getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String[] getAttributeNames() {
        return attributes;
    }

    /** TAG rules: the start (true) or end (false) of the element. */
    public void a(boolean start, Object token) {
    }

    /** CHARACTER rules: the element's text at its end. */
    public void a(String text, Object token) {
    }

    /** ATTRIBUTE rules: once per listed attribute, in the listed order (null when absent). */
    public void a(int index, String value, Object token) {
    }
}
