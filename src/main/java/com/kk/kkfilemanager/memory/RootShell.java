/*
 * Keeps one shared su process in a static field: openShell starts it if none is open, forceStop
 * writes an "am force-stop" line to its input, and closeShell closes that input and drops the
 * process. isRooted looks for an su file in known bin directories and caches the answer for the
 * life of the process.
 */
package com.kk.kkfilemanager.memory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class RootShell {

    private static Process suProcess;
    /**
     * -1 means not yet checked, 1 means an su file was found, and 0 means none was.
     */
    private static int rootState = -1;

    public static void forceStop(String packageName) {
        if(packageName != null) {
            sendForceStop(packageName);
        }
    }

    public static void openShell(String packageCodePath) {
        if(suProcess == null) {
            try {

                suProcess = Runtime.getRuntime().exec("su");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendForceStop(String packageName) {
        // Expects openShell to have started the su process already.
        OutputStream outputStream = suProcess.getOutputStream();
        // The trailing newline makes the shell run the command as soon as it reads the line.
        String cmd = "am force-stop " + packageName + " \n";
        try {
            outputStream.write(cmd.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void closeShell() {
        if( suProcess != null) {
            try {
                // Closing the shell's input ends it after the queued commands; suProcess is
                // cleared so the next openShell starts a new one, except when close throws.
                suProcess.getOutputStream().close();
                suProcess = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isRooted() {
        if(rootState == 1) {
            return true;
        }else if(rootState == 0) {
            return false;
        }

        // The first existing su file in these directories marks the device as rooted, and the
        // answer is cached in rootState.
        String binPaths[] = {"/system/bin/","/system/xbin/","/system/sbin/","/sbin/","/vendor/bin/"};
        try {
            for (String path : binPaths) {

                File sudFile = new File(path+"su");
                if( sudFile.exists()) {
                    rootState = 1;
                    return true;
                }
            }
        } catch (Exception e) {

        }

        rootState = 0;
        return false;
    }
}
