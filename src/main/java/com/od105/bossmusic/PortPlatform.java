/*
 * Static helpers that wrap the Forge calls the mod uses: the config directory, a check for another
 * mod, mapping multipart entities to their parent, and the structure network channel. The channel
 * helpers test whether the other side has the channel before sending.
 */
package com.od105.bossmusic;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

/** Every Forge specific call the code needs in one place. */
public final class PortPlatform {
  private PortPlatform() {
  }

  public static Path configDirectory() {
    return FMLPaths.CONFIGDIR.get();
  }

  /**
   * Checks by the mod id "configuration".
   */
  public static boolean configurationAvailable() {
    return ModList.get().isLoaded("configuration");
  }

  /**
   * A part entity resolves to its parent; anything else is returned unchanged.
   */
  public static Entity parentEntity(Entity target) {
    return target instanceof PartEntity<?> part ? part.getParent() : target;
  }

  /**
   * False before the client has a connection, for example on the title screen.
   */
  public static boolean canSubscribe() {
    ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
    return connection != null && StructureNetwork.CHANNEL.isRemotePresent(connection.m_104910_());
  }

  public static boolean canSendCue(ServerPlayer player) {
    return StructureNetwork.CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
  }

  /**
   * Sends without the channel check, so callers should test canSendCue first.
   */
  public static void sendCue(ServerPlayer player, ServerAudioCuePayload payload) {
    StructureNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
  }

  /**
   * Drops the update without notice when the player's client lacks the channel.
   */
  public static void sendStructures(ServerPlayer player, List<ResourceLocation> ids) {
    if (canSendCue(player)) {
      StructureNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StructureStatePayload(ids));
    }
  }
}
