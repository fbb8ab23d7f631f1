// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    /** True once for each press not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String m_90860_() {
        return name;
    }

    /** Host hook: the key is pressed once. */
    public void hostPress() {
        clickCount++;
    }

    /** Host hook: the GLFW key code the mapping is bound to. */
    public int hostKeyCode() {
        return keyCode;
    }
}
