package com.briradex.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs MainActivity under Robolectric for a number of frames (StartRun) and prints
 * the engine's log. Arguments: [frames, default 300] [adminPriv, default false].
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.frames", args[0]);
        if (args.length > 1) System.setProperty("start.admin", args[1]);
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
