package com.od105.bossmusic;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;

/**
 * The client side in one place: the music folder, the config lists loaded from it and the
 * managers that play them.
 */
public final class BossMusicClient {
    private static final MusicFolder FOLDER = new MusicFolder();
    private static final TrackList TRACKS = new TrackList();
    private static final BookNarrationList BOOKS = new BookNarrationList();
    private static final StructureTrackList STRUCTURE_TRACKS = new StructureTrackList();
    private static final RulePackList RULE_PACKS = new RulePackList();
    private static final BossMusicManager BOSS_MANAGER = new BossMusicManager(TRACKS);
    private static final UnifiedAudioManager RULE_MANAGER = new UnifiedAudioManager(RULE_PACKS);
    private static final StructureMusicManager STRUCTURE_MANAGER = new StructureMusicManager(STRUCTURE_TRACKS);
    private static final BookNarrationManager BOOK_MANAGER = new BookNarrationManager(BOOKS);
    private static final BossRecordingManager RECORDER = new BossRecordingManager(FOLDER);
    /** The subscribed structures the server last reported the player inside, for rule conditions. */
    private static final Set<ResourceLocation> STRUCTURES = new LinkedHashSet<>();
    /** The music ids the game's resources were last loaded with, at init() and at each reload that reported a change. */
    private static Set<ResourceLocation> served = Set.of();

    private BossMusicClient() {
    }

    public static void init() {
        FOLDER.scan();
        served = Set.copyOf(FOLDER.tracks().keySet());
        loadLists();
    }

    /**
     * Rule packs go first and take the music, also when a rule of another category mutes other
     * music; boss music waits for them, and structure music yields to both.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        while (BossMusicKeyMappings.OPEN_STUDIO.m_90859_()) openStudio();
        RECORDER.tick(minecraft);
        RULE_MANAGER.tick(minecraft, STRUCTURES);
        boolean rulesOwnMusic = RULE_MANAGER.controlsMusic() || RULE_MANAGER.mutesOtherMusic();
        BOSS_MANAGER.tick(minecraft, rulesOwnMusic);
        STRUCTURE_MANAGER.tick(minecraft, BOSS_MANAGER.isPlaying() || rulesOwnMusic);
        BOOK_MANAGER.tick(minecraft);
    }

    public static void joined() {
        subscribe();
    }

    /** Server cues and structures belong to the server that was left. */
    public static void disconnected() {
        stopMusic();
        RULE_MANAGER.clearServerTriggers();
        STRUCTURES.clear();
        STRUCTURE_MANAGER.setCurrentStructure(null);
    }

    /**
     * Returns whether the music files differ from those the resources were loaded with, which needs a
     * resource reload to be heard. The studio rescans the folder too, so the last scan is no measure.
     */
    public static boolean reload() {
        FOLDER.scan();
        loadLists();
        subscribe();
        if (served.equals(FOLDER.tracks().keySet())) return false;
        served = Set.copyOf(FOLDER.tracks().keySet());
        return true;
    }

    public static void stopMusic() {
        Minecraft minecraft = Minecraft.m_91087_();
        BOSS_MANAGER.stopNow(minecraft);
        RULE_MANAGER.stopNow(minecraft);
        STRUCTURE_MANAGER.stopNow(minecraft);
        BOOK_MANAGER.stopNow(minecraft);
    }

    public static TrackList tracks() {
        return TRACKS;
    }

    public static RulePackList rulePacks() {
        return RULE_PACKS;
    }

    public static UnifiedAudioManager ruleManager() {
        return RULE_MANAGER;
    }

    public static BossRecordingManager recorder() {
        return RECORDER;
    }

    /** Opens on the last recording's draft, so a finished recording can be edited straight away. */
    public static void openStudio() {
        BossRecordingManager.Result last = RECORDER.lastResult();
        AudioStudioScreen.open(Minecraft.m_91087_(), FOLDER, last == null ? null : last.packFile());
    }

    public static boolean structureServerAvailable() {
        return PortPlatform.canSubscribe();
    }

    @Nullable
    public static ResourceLocation currentStructure() {
        return STRUCTURE_MANAGER.currentStructure();
    }

    /**
     * The server reports ids in subscription order, which lists structures.json first, so the
     * first id is the structure with music whenever there is one.
     */
    public static void structuresChanged(List<ResourceLocation> ids) {
        STRUCTURES.clear();
        STRUCTURES.addAll(ids);
        STRUCTURE_MANAGER.setCurrentStructure(ids.isEmpty() ? null : ids.get(0));
    }

    public static void serverCue(ServerAudioCuePayload payload) {
        RULE_MANAGER.serverCue(payload.rule(), payload.play(), payload.startGameTime());
    }

    /** A required pack at the top, so the music folder's sounds always load. */
    public static void addPacks(Consumer<Pack> consumer) {
        Pack pack = Pack.m_245429_("bossmusic", Component.m_237113_("Boss Music"), true,
                id -> new MusicPack(id, FOLDER), PackType.CLIENT_RESOURCES, Pack.Position.TOP, PackSource.f_10527_);
        // null when the pack's metadata cannot be read.
        if (pack != null) consumer.accept(pack);
    }

    private static void loadLists() {
        TRACKS.load(FOLDER);
        BOOKS.load(FOLDER);
        STRUCTURE_TRACKS.load(FOLDER);
        RULE_PACKS.load(FOLDER);
    }

    /**
     * Sends the structures.json ids, then those rule conditions name. StructureNetwork refuses more
     * than 128, so the rest are left out. An empty list is sent too, so the server drops old ids.
     */
    private static void subscribe() {
        if (!PortPlatform.canSubscribe()) return;
        Set<ResourceLocation> ids = new LinkedHashSet<>(STRUCTURE_TRACKS.entries().keySet());
        for (AudioRule rule : RULE_PACKS.rules()) rule.condition().collectStructureIds(ids);
        StructureNetwork.sendSubscription(ids.stream().limit(128).toList());
    }
}
