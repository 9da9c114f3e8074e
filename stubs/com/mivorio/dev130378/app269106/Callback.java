// Stand-in for the pull-to-refresh widget's listener (a third-party library shrunk into the app
// under obfuscated names, served by no registry as a jar): called when the user pulls the list
// down to refresh it.
package com.mivorio.dev130378.app269106;

public interface Callback {
    void call();
}
