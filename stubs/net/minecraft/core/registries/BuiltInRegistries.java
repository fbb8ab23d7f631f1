// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/** Entity types and mob effects hold the vanilla 1.20.1 ids from the start; items are registered as the console gives them. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.f_256939_, null);
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_, new ResourceLocation("air"));
    public static final Registry<MobEffect> f_256974_ = new Registry<>(Registries.f_256929_, null);

    static {
        for (String id : ("allay area_effect_cloud armor_stand arrow axolotl bat bee blaze block_display boat camel cat cave_spider chest_boat"
            + " chest_minecart chicken cod command_block_minecart cow creeper dolphin donkey dragon_fireball drowned egg elder_guardian end_crystal"
            + " ender_dragon ender_pearl enderman endermite evoker evoker_fangs experience_bottle experience_orb eye_of_ender falling_block fireball"
            + " firework_rocket fishing_bobber fox frog furnace_minecart ghast giant glow_item_frame glow_squid goat guardian hoglin hopper_minecart"
            + " horse husk illusioner interaction iron_golem item item_display item_frame leash_knot lightning_bolt llama llama_spit magma_cube"
            + " marker minecart mooshroom mule ocelot painting panda parrot phantom pig piglin piglin_brute pillager player polar_bear potion"
            + " pufferfish rabbit ravager salmon sheep shulker shulker_bullet silverfish skeleton skeleton_horse slime small_fireball sniffer"
            + " snow_golem snowball spawner_minecart spectral_arrow spider squid stray strider tadpole text_display tnt tnt_minecart trader_llama"
            + " trident tropical_fish turtle vex villager vindicator wandering_trader warden witch wither wither_skeleton wither_skull wolf zoglin"
            + " zombie zombie_horse zombie_villager zombified_piglin").split(" ")) {
            // Every type except player is built from the same two floats, while vanilla gives each
            // entity type its own size and settings.
            f_256780_.register(new ResourceLocation(id), id.equals("player") ? Player.TYPE : new EntityType<>(1.0F, 2.0F));
        }
        for (String id : ("speed slowness haste mining_fatigue strength instant_health instant_damage jump_boost nausea regeneration resistance"
            + " fire_resistance water_breathing invisibility blindness night_vision hunger weakness poison wither health_boost absorption saturation"
            + " glowing levitation luck unluck slow_falling conduit_power dolphins_grace bad_omen hero_of_the_village darkness").split(" ")) {
            // Every effect is a bare MobEffect, while vanilla gives each effect its own category
            // and color.
            f_256974_.register(new ResourceLocation(id), new MobEffect());
        }
    }
}
