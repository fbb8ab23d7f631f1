// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft;

import java.io.File;
import java.util.Locale;

public class Util {
    public static OS m_137581_() {
        String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        return name.contains("win") ? OS.WINDOWS : name.contains("mac") ? OS.OSX : name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** Prints the path instead of starting the system's file browser. */
        public void m_137644_(File file) {
            System.out.println("[open] " + file.getPath());
        }
    }
}
