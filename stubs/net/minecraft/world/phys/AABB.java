// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.phys;

import java.util.Optional;

/**
 * Corners are stored as given, not sorted as Minecraft's constructor sorts them, so a min above
 * its max stays that way.
 */
public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public AABB m_82369_(Vec3 v) {
        return new AABB(Math.min(minX, minX + v.f_82479_), Math.min(minY, minY + v.f_82480_), Math.min(minZ, minZ + v.f_82481_),
            Math.max(maxX, maxX + v.f_82479_), Math.max(maxY, maxY + v.f_82480_), Math.max(maxZ, maxZ + v.f_82481_));
    }
    public AABB m_82400_(double d) { return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    public boolean m_82381_(AABB o) { return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ; }

    /** Where the segment from start to end first enters this box (slab method). */
    public Optional<Vec3> m_82371_(Vec3 start, Vec3 end) {
        double[] s = {start.f_82479_, start.f_82480_, start.f_82481_}, d = {end.f_82479_ - s[0], end.f_82480_ - s[1], end.f_82481_ - s[2]};
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        double enter = 0, exit = 1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) { if (s[i] < lo[i] || s[i] > hi[i]) return Optional.empty(); continue; }
            double a = (lo[i] - s[i]) / d[i], b = (hi[i] - s[i]) / d[i];
            enter = Math.max(enter, Math.min(a, b)); exit = Math.min(exit, Math.max(a, b));
        }
        return enter <= exit ? Optional.of(start.m_82549_(end.m_82546_(start).m_82490_(enter))) : Optional.empty();
    }
}
