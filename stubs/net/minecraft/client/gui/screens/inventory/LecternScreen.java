// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.LecternMenu;

/** The host hands in the pages of the menu's book as the book access. */
public class LecternScreen extends BookViewScreen {
    private final LecternMenu menu;

    public LecternScreen(LecternMenu menu, BookAccess bookAccess) {
        super(bookAccess);
        this.menu = menu;
    }

    public LecternMenu m_6262_() {
        return menu;
    }
}
