// Stand-in for the Minecraft 1.20.1 client with Forge 47 and its integrated server (not served here):
// a console game that loads the mod as Forge does and reads lines from standard input.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.od105.bossmusic.BossMusic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.LecternScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

/** The host's part only: start the mod, join a world, then turn input lines into game actions. */
public final class Main {
    public final Minecraft minecraft = new Minecraft();
    public final MinecraftServer server = new MinecraftServer();
    private final List<KeyMapping> keys = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final List<Entity> spawned = new ArrayList<>();
    public ServerPlayer serverPlayer;

    /**
     * The real Main hands parsed launch options to a windowed client. This constructor instead
     * builds the mod itself, posts the key, client-command and server-command registration events,
     * and reloads resources. It then logs both players in at 0 64 0.
     */
    public Main(Path gameDir) {
        FMLPaths.gameDir = gameDir;
        FMLEnvironment.dist = Dist.CLIENT;
        new BossMusic();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(keys));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands));
        minecraft.m_91391_();
        ClientLevel level = new ClientLevel(new RegistryAccess());
        LocalPlayer player = new LocalPlayer(level);
        serverPlayer = new ServerPlayer(server.level);
        for (Entity entity : List.of(player, serverPlayer)) { entity.setPos(0, 64, 0); entity.m_9236_().entities().add(entity); }
        server.players().add(serverPlayer);
        minecraft.join(level, player, new ClientPacketListener(serverPlayer));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        System.out.println("[game] joined the world at 0 64 0");
    }

    /**
     * The real entry point parses many launch options and runs the render loop. This one reads
     * only --gameDir (default run). It then turns each standard-input line into one action,
     * skipping blank lines and lines starting with #, until input ends, when the player logs out.
     */
    public static void main(String[] args) throws Exception {
        int dir = Arrays.asList(args).indexOf("--gameDir");
        Main game = new Main(Path.of(dir >= 0 ? args[dir + 1] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            game.line(line.stripLeading());
        }
        game.leave();
    }

    public void leave() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        minecraft.leave();
        System.out.println("[game] left the world");
    }

    /** Runs one input line; problems with the line itself are printed, as the game would refuse them. */
    public void line(String line) {
        String[] a = line.split(" ");
        try {
            if (line.startsWith("/")) command(line.substring(1));
            else run(a, line);
        } catch (RuntimeException e) {
            System.out.println("[game] cannot do '" + line + "': " + e);
        }
        // Tasks queued through Minecraft.execute run after every line, even one that failed, as
        // the real client would run them on its next loop pass.
        minecraft.runTasks();
    }

    private void run(String[] a, String line) {
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        switch (a[0]) {
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick(); }
            case "spawn" -> {
                ResourceLocation id = new ResourceLocation(a[1]);
                EntityType<?> type = registered(BuiltInRegistries.f_256780_, id, () -> new EntityType<>(1.0F, 2.0F));
                float health = a.length > 5 ? Float.parseFloat(a[5]) : 20.0F;
                LivingEntity entity = new LivingEntity(type, level, a.length > 6 ? Float.parseFloat(a[6]) : health);
                entity.setHealth(health);
                entity.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                level.entities().add(entity);
                spawned.add(entity);
                System.out.println("[game] entity " + spawned.size() + ": " + id);
            }
            case "health" -> ((LivingEntity) entity(a[1])).setHealth(Float.parseFloat(a[2]));
            case "kill" -> ((LivingEntity) entity(a[1])).setHealth(0.0F);
            case "remove" -> { Entity entity = entity(a[1]); entity.discard(); level.entities().remove(entity); }
            case "data" -> data(entity(a[1]), Integer.parseInt(a[2]), a[3], line.split(" ", 5)[4]);
            case "tp" -> {
                for (Entity entity : List.of(player, serverPlayer)) entity.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            }
            case "look" -> {
                Entity target = entity(a[1]);
                double dx = target.m_20185_() - player.m_20185_(), dz = target.m_20189_() - player.m_20189_();
                double dy = (target.m_20191_().minY() + target.m_20191_().maxY()) / 2 - player.m_20299_(1.0F).f_82480_;
                player.yRot = (float) -Math.toDegrees(Math.atan2(dx, dz));
                player.xRot = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            }
            case "hold" -> {
                ResourceLocation id = new ResourceLocation(a[1]);
                Item item = registered(BuiltInRegistries.f_257033_, id, Item::new);
                player.setItemSlot(EquipmentSlot.MAINHAND, item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item));
            }
            case "book" -> player.setItemSlot(EquipmentSlot.MAINHAND, book(line.substring(5)));
            case "read" -> {
                ItemStack held = player.m_21205_().m_150930_(Items.f_42615_) ? player.m_21205_() : player.m_21206_();
                if (!held.m_150930_(Items.f_42615_)) System.out.println("[game] no written book in hand");
                else minecraft.m_91152_(new BookViewScreen(pages(held)));
            }
            case "lectern" -> { ItemStack book = book(line.substring(8)); minecraft.m_91152_(new LecternScreen(new LecternMenu(book), pages(book))); }
            case "close" -> minecraft.m_91152_(null);
            case "structure" -> {
                ResourceLocation id = new ResourceLocation(a[1]);
                Registry<Structure> registry = server.level.m_9598_().m_175515_(Registries.f_256944_);
                Structure structure = registered(registry, id, Structure::new);
                server.level.m_215010_().addStart(new StructureStart(structure, pos(a, 2), pos(a, 5)));
            }
            case "tag" -> {
                // Vanilla tags come from data the stand-in lacks; new ids are registered, as spawn and hold do.
                ResourceLocation tag = new ResourceLocation(a[2]);
                for (int i = 3; i < a.length; i++) {
                    ResourceLocation id = new ResourceLocation(a[i]);
                    switch (a[1]) {
                        case "entity_type" -> tag(BuiltInRegistries.f_256780_, Registries.f_256939_, tag, id, () -> new EntityType<>(1.0F, 2.0F));
                        case "item" -> tag(BuiltInRegistries.f_257033_, Registries.f_256913_, tag, id, Item::new);
                        case "biome" -> tag(level.m_9598_().m_175515_(Registries.f_256952_), Registries.f_256952_, tag, id, Biome::new);
                        default -> throw new IllegalArgumentException("tag entity_type|item|biome <tag id> <id>...");
                    }
                }
            }
            case "set" -> { for (Level each : List.of(level, server.level)) set(each, a[1], a[2]); }
            case "effect" -> {
                ResourceLocation id = new ResourceLocation(a[1]);
                MobEffect effect = registered(BuiltInRegistries.f_256974_, id, MobEffect::new);
                player.addEffect(new MobEffectInstance(effect));
            }
            case "advancement" -> ((com.od105.bossmusic.mixin.ClientAdvancementsAccessor) minecraft.m_91403_().m_105145_())
                .bossmusic$getProgress().put(new Advancement(new ResourceLocation(a[1])), new AdvancementProgress(true));
            case "screen" -> {
                if (minecraft.f_91080_ == null) System.out.println("[screen] none");
                else minecraft.f_91080_.hostDescribe().forEach(text -> System.out.println("[screen] " + text));
            }
            case "click" -> screenResult(minecraft.f_91080_ != null && minecraft.f_91080_.hostClick(Integer.parseInt(a[1])));
            case "type" -> screenResult(minecraft.f_91080_ != null && minecraft.f_91080_.hostType(Integer.parseInt(a[1]), line.split(" ", 3).length > 2 ? line.split(" ", 3)[2] : ""));
            case "key" -> {
                int code = Integer.parseInt(a[1]);
                if (minecraft.f_91080_ != null) { screenResult(minecraft.f_91080_.hostKey(code, a.length > 2 && a[2].equals("ctrl"))); return; }
                // With no screen open the key presses the key mappings bound to it, as in the game.
                List<KeyMapping> bound = keys.stream().filter(key -> key.hostKeyCode() == code).toList();
                if (bound.isEmpty()) System.out.println("[game] no key mapping on key " + code);
                bound.forEach(KeyMapping::hostPress);
            }
            case "press" -> keys.stream().filter(key -> key.m_90860_().equals(a[1])).findFirst()
                .ifPresentOrElse(KeyMapping::hostPress, () -> System.out.println("[game] no key mapping " + a[1]));
            case "suggest" -> {
                String input = line.substring(8).replaceFirst("^/", "");
                dispatcher(input).getCompletionSuggestions(input, source(input)).join().getList()
                    .forEach(suggestion -> System.out.println("[suggest] " + suggestion.getText()));
            }
            case "play" -> {
                SimpleSoundInstance sound = new SimpleSoundInstance(new ResourceLocation(a[1]), category(a[2]), player.m_20185_(), player.m_20186_(), player.m_20189_());
                if (sound.m_8070_() == SoundSource.MUSIC) minecraft.m_91397_().startPlaying(sound);
                else minecraft.m_91106_().m_120367_(sound);
            }
            case "sounds" -> {
                List<String> sounds = minecraft.m_91106_().describe();
                if (sounds.isEmpty()) System.out.println("[sounds] none");
                sounds.forEach(sound -> System.out.println("[sounds] " + sound));
            }
            // The word is inverted: vanilla-server on sets Connection.modOnServer to false, and
            // any other word sets it to true.
            case "vanilla-server" -> Connection.modOnServer = !a[1].equals("on");
            default -> System.out.println("[game] unknown line: " + line);
        }
    }

    /** Client commands first, then the integrated server's, as Forge does. */
    private void command(String input) {
        try {
            dispatcher(input).execute(input, source(input));
        } catch (CommandSyntaxException e) {
            System.out.println("[chat] " + e.getMessage());
        }
    }

    private CommandDispatcher<CommandSourceStack> dispatcher(String input) {
        return clientCommands.getRoot().getChild(input.split(" ")[0]) != null ? clientCommands : server.commands;
    }

    private CommandSourceStack source(String input) {
        return dispatcher(input) == clientCommands ? new CommandSourceStack(minecraft.f_91074_, null, 0) : new CommandSourceStack(serverPlayer, server, 4);
    }

    /** One game tick: client tick (entities, sounds), server player ticks, then the clocks move on. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Entity entity : List.copyOf(minecraft.f_91073_.entities())) {
            entity.f_19797_++;
            // A living entity in the DYING pose is removed once its death time reaches 20, like
            // the game's death animation. Iterating over a copy lets the loop remove entities
            // without a ConcurrentModificationException.
            if (entity instanceof LivingEntity living && living.m_20089_() == Pose.DYING && ++living.deathTime >= 20) {
                entity.discard();
                minecraft.f_91073_.entities().remove(entity);
            }
        }
        minecraft.m_91106_().tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        for (ServerPlayer player : server.players()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.f_19797_++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        for (Level level : List.of(minecraft.f_91073_, server.level)) { level.gameTime++; level.dayTime++; }
        minecraft.runTasks();
    }

    /** The value registered under id; a new id is registered first, as the mod that adds it would. */
    private static <T> T registered(Registry<T> registry, ResourceLocation id, Supplier<T> create) {
        // The game freezes its built-in registries after loading and refuses new entries. Here an
        // unknown id is registered on first use, so spawn, hold, effect, structure and tag accept
        // any id.
        return registry.m_7804_(id) ? registry.m_7745_(id) : registry.register(id, create.get());
    }

    /** Puts the value of id (registered if new) into the tag. */
    private static <T> void tag(Registry<T> registry, ResourceKey<? extends Registry<T>> key, ResourceLocation tag, ResourceLocation id, Supplier<T> create) {
        registry.bind(TagKey.m_203882_(key, tag), registered(registry, id, create));
    }

    private Entity entity(String number) { return spawned.get(Integer.parseInt(number) - 1); }

    private static BlockPos pos(String[] a, int at) { return new BlockPos(Integer.parseInt(a[at]), Integer.parseInt(a[at + 1]), Integer.parseInt(a[at + 2])); }

    private static SoundSource category(String name) {
        return Arrays.stream(SoundSource.values()).filter(source -> source.m_12676_().equals(name)).findFirst().orElseThrow();
    }

    private static void set(Level level, String what, String value) {
        switch (what) {
            case "weather" -> { level.raining = !value.equals("clear"); level.thundering = value.equals("thunder"); }
            case "time" -> level.dayTime = Long.parseLong(value);
            case "dimension" -> level.dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(value));
            case "biome" -> level.setBiome(new ResourceLocation(value));
            default -> throw new IllegalArgumentException("set weather|time|dimension|biome");
        }
    }

    /** A synced data item of the given type, replacing any item with that id. */
    @SuppressWarnings("unchecked")
    private static void data(Entity entity, int id, String type, String text) {
        Object[] typed = switch (type) {
            case "byte" -> new Object[] {EntityDataSerializers.f_135027_, Byte.parseByte(text)};
            case "int" -> new Object[] {EntityDataSerializers.f_135028_, Integer.parseInt(text)};
            case "long" -> new Object[] {EntityDataSerializers.f_244073_, Long.parseLong(text)};
            case "float" -> new Object[] {EntityDataSerializers.f_135029_, Float.parseFloat(text)};
            case "string" -> new Object[] {EntityDataSerializers.f_135030_, text};
            case "boolean" -> new Object[] {EntityDataSerializers.f_135035_, Boolean.parseBoolean(text)};
            case "pose" -> new Object[] {EntityDataSerializers.f_135045_, Pose.valueOf(text.toUpperCase())};
            case "component" -> new Object[] {EntityDataSerializers.f_135031_, Component.m_237113_(text)};
            case "optional_component" -> new Object[] {EntityDataSerializers.f_135032_, text.equals("empty") ? Optional.empty() : Optional.of(Component.m_237113_(text))};
            default -> throw new IllegalArgumentException("data types: byte int long float string boolean pose component optional_component");
        };
        entity.m_20088_().m_135372_(new EntityDataAccessor<>(id, (EntityDataSerializer<Object>) typed[0]), typed[1]);
    }

    /** A written book whose pages are stored as JSON text, as the game stores them. */
    private static ItemStack book(String spec) {
        String[] parts = spec.split("\\|");
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("title", parts[0]);
        tag.m_128359_("author", parts.length > 1 ? parts[1] : "");
        ListTag pages = new ListTag();
        for (int i = 2; i < parts.length; i++) { JsonObject page = new JsonObject(); page.addProperty("text", parts[i]); pages.add(StringTag.m_129297_(page.toString())); }
        tag.m_128365_("pages", pages);
        ItemStack stack = new ItemStack(Items.f_42615_);
        stack.m_41751_(tag);
        return stack;
    }

    private static BookViewScreen.BookAccess pages(ItemStack book) {
        ListTag pages = book.m_41783_().m_128437_("pages", 8);
        return new BookViewScreen.BookAccess() {
            @Override public int m_5732_() { return pages.size(); }
            @Override public FormattedText m_7303_(int page) { return Component.Serializer.m_130701_(pages.m_128778_(page)); }
        };
    }

    private static void screenResult(boolean done) { if (!done) System.out.println("[screen] nothing to do that with"); }
}
