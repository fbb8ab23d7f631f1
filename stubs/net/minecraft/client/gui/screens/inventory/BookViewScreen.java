// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.gui.screens.inventory;

import com.od105.bossmusic.mixin.BookViewScreenAccessor;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/** Implements the mod's accessor as the Mixin transformer would make it. */
public class BookViewScreen extends Screen implements BookViewScreenAccessor {
    private final BookAccess bookAccess;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.m_237119_());
        this.bookAccess = bookAccess;
    }

    /** Draws the first page, the one a book opens on. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (bookAccess.m_5732_() > 0) graphics.m_280056_(f_96547_, bookAccess.m_7303_(0).getString(), (f_96543_ - 192) / 2 + 36, 32, 0, false);
    }

    @Override
    public BookAccess bossmusic$getBookAccess() {
        return bookAccess;
    }

    public interface BookAccess {
        int m_5732_();

        FormattedText m_7303_(int page);
    }
}
