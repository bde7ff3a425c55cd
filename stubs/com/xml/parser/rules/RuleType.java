// Stand-in for the XML rule engine library: the kinds of rule (attribute, tag start/end, element text).
package com.xml.parser.rules;

public enum RuleType {
    ATTRIBUTE,
    TAG,
    CHARACTER
}
