// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.Entity;

/** The game client, without rendering or audio output: its world, player, screen, sounds and packs. */
public class Minecraft {
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public final Gui f_91065_;
    @Nullable public ClientLevel f_91073_;
    @Nullable public LocalPlayer f_91074_;
    @Nullable public Screen f_91080_;
    @Nullable private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final PackRepository packs = new PackRepository();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public boolean textFiltering;

    public Minecraft() { instance = this; f_91065_ = new Gui(this); }

    public static Minecraft m_91087_() { return instance; }
    public void join(ClientLevel level, LocalPlayer player, ClientPacketListener connection) { f_91073_ = level; f_91074_ = player; this.connection = connection; }
    public void leave() { f_91073_ = null; f_91074_ = null; connection = null; }

    public boolean m_167974_() { return textFiltering; }
    public PackRepository m_91099_() { return packs; }
    public SoundManager m_91106_() { return soundManager; }
    public MusicManager m_91397_() { return musicManager; }
    @Nullable public ClientPacketListener m_91403_() { return connection; }
    @Nullable public Entity m_91288_() { return f_91074_; }

    public void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 427, 240);
        System.out.println(screen == null ? "[screen] closed" : "[screen] open " + screen.getClass().getSimpleName());
    }

    /** Rediscovers the packs (the mod's mixin runs) and reloads the sounds of the selected ones. */
    public CompletableFuture<Void> m_91391_() {
        packs.m_10506_();
        List<Pack> selected = packs.m_10524_();
        soundManager.reload(selected.stream().map(Pack::m_10445_).toList());
        System.out.println("[resources] reloaded: " + selected.stream().map(Pack::m_10446_).toList());
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the task at the next pass of the game loop, as the real client does for other threads. */
    public void execute(Runnable task) { tasks.add(task); }
    public void runTasks() { Runnable task; while ((task = tasks.poll()) != null) task.run(); }

    /** Shows a chat line; a click-to-copy value is printed after it. */
    public static void chat(Component message) {
        System.out.println("[chat] " + message.getString());
        ClickEvent click = message.m_7383_().clickEvent();
        if (click != null && click.action() == ClickEvent.Action.COPY_TO_CLIPBOARD) System.out.println("       [copy] " + click.value());
    }
}
