// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity in the box, other than the shooter, that the segment start..end passes through. */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSq) {
        EntityHitResult best = null;
        double bestDistance = maxDistanceSq;
        for (Entity entity : shooter.m_9236_().entities()) {
            if (entity == shooter || !entity.m_20191_().m_82381_(box) || !filter.test(entity)) continue;
            Optional<Vec3> hit = entity.m_20191_().m_82371_(start, end);
            double distance = hit.map(start::m_82557_).orElse(Double.MAX_VALUE);
            if (hit.isPresent() && distance < bestDistance) { best = new EntityHitResult(entity, hit.get()); bestDistance = distance; }
        }
        return best;
    }
}
