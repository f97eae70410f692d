// Stand-in for the adjoe ad SDK (no registry serves it): the app never runs in adjoe's process.
package io.adjoe.sdk;

public class Adjoe {

    public static boolean isAdjoeProcess() {
        return false;
    }
}
