// Stand-in for the XML rule engine library: the kinds of rule (attribute, tag start/end, element text).
package com.a.a.a;

public enum c {
    ATTRIBUTE,
    TAG,
    CHARACTER
}
