// Stand-in for the obfuscated XML path-rule library com.a.a.a (third party, served by no
// registry): the kind of a rule, which decides the callback the engine b calls.
package com.a.a.a;

public enum c {
    TAG, ATTRIBUTE, TEXT
}
