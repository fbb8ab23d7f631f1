/*
 * Turns the JSON 'when' object of a rule into a tree of RuleCondition records, and reports errors
 * and warnings to the shared issues list as it goes. parse reads each recognised key into one node
 * and recurses through all, any and not. When one object yields several nodes, they are joined by
 * an implicit All. Input that fails validation is reported and replaced by a Never node, so the
 * rule can still be evaluated but never matches. Each node evaluates against a RuleContext and
 * returns a match flag with a trace of labelled steps; Structure nodes and the composites also
 * answer collectStructureIds.
 */
package com.od105.bossmusic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;

public final class RuleConditions
{
    /**
     * Keys that belong to one nearby-entity check. If any of them is present, entity reads them
     * all into a single NearbyEntity node, so radius or health_below on its own still requires a
     * selector.
     */
    private static final Set<String> ENTITY_KEYS = Set.of("entity", "entity_tag", "entity_namespace", "radius", "health_below", "health_above", "synced_data");
    /**
     * Every key parse understands, including the entity keys again. Any other key in a condition
     * object only produces a warning and is otherwise ignored.
     */
    private static final Set<String> KNOWN_KEYS = Set.of("all", "any", "not", "entity", "entity_tag", "entity_namespace", "radius", "health_below", "health_above", "synced_data",
            "dimension", "biome", "biome_tag", "structure", "min_y", "max_y", "time_after", "time_before", "weather", "advancement",
            "held_item", "held_item_tag", "equipped_item", "equipped_item_tag", "effect", "server_trigger");

    private RuleConditions()
    {
    }

    /**
     * Null or JSON null means no condition and gives Always; a non-object gives an error plus
     * Never. Keys are read in the fixed order below, so the children of the implicit All, and the
     * trace, follow that order rather than the JSON order. Example:
     * {"dimension":"minecraft:the_end","min_y":0} gives All[Dimension, Altitude(0, 2048)].
     */
    public static RuleCondition parse(JsonElement element, String source, String ruleId, List<RuleValidationIssue> issues)
    {
        if (element == null || element.isJsonNull())
        {
            return new Always();
        }
        if (!element.isJsonObject())
        {
            issues.add(error(source, ruleId, "'when' must be an object"));
            return new Never("invalid condition object");
        }
        JsonObject object = element.getAsJsonObject();
        List<RuleCondition> children = new ArrayList<>();

        if (object.has("all"))
        {
            children.add(composite(object.get("all"), true, source, ruleId, issues));
        }
        if (object.has("any"))
        {
            children.add(composite(object.get("any"), false, source, ruleId, issues));
        }
        if (object.has("not"))
        {
            children.add(new Not(parse(object.get("not"), source, ruleId, issues)));
        }
        // Entity keys are not handled one by one. A single NearbyEntity collects them so that
        // every entity filter applies to the same entity.
        if (object.keySet().stream().anyMatch(ENTITY_KEYS::contains))
        {
            children.add(entity(object, source, ruleId, issues));
        }
        addId(object, "dimension", source, ruleId, issues, children, id -> new Dimension(id));
        addId(object, "biome", source, ruleId, issues, children, id -> new BiomeId(id));
        // The ID is wrapped as a TagKey<Biome> here, so only its syntax is checked at parse time;
        // whether the tag holds any biome shows only at evaluation.
        addId(object, "biome_tag", source, ruleId, issues, children, id -> new BiomeTag(TagKey.m_203882_(Registries.f_256952_, id)));
        addId(object, "structure", source, ruleId, issues, children, id -> new Structure(id));
        if (object.has("min_y") || object.has("max_y"))
        {
            // A missing bound falls back to -2048 or 2048, and a value that is not a number falls
            // back the same way without recording an issue. Example: only min_y 64 gives the range
            // [64, 2048].
            children.add(new Altitude(number(object, "min_y", -2048), number(object, "max_y", 2048)));
        }
        if (object.has("time_after") || object.has("time_before"))
        {
            // The defaults 0 and 23999 span the whole 0-23999 day that dayTime reports, so only
            // time_after 13000 gives [13000, 23999]. As with altitude, an unreadable value
            // silently takes the default.
            children.add(new TimeRange(integer(object, "time_after", 0), integer(object, "time_before", 23999)));
        }
        if (object.has("weather"))
        {
            // A value that is not a string is an error. The text is not checked at parse time.
            // Weather compares it case-insensitively with "thunder", "rain" or "clear", so any
            // other text never matches.
            if (object.get("weather").isJsonPrimitive())
            {
                children.add(new Weather(object.get("weather").getAsString()));
            }
            else
            {
                issues.add(error(source, ruleId, "'weather' must be a string"));
                children.add(new Never("invalid weather"));
            }
        }
        addId(object, "advancement", source, ruleId, issues, children, id -> new Advancement(id));
        addId(object, "held_item", source, ruleId, issues, children, id -> new ItemId(id, false));
        addId(object, "held_item_tag", source, ruleId, issues, children, id -> new ItemTag(TagKey.m_203882_(Registries.f_256913_, id), false));
        addId(object, "equipped_item", source, ruleId, issues, children, id -> new ItemId(id, true));
        addId(object, "equipped_item_tag", source, ruleId, issues, children, id -> new ItemTag(TagKey.m_203882_(Registries.f_256913_, id), true));
        addId(object, "effect", source, ruleId, issues, children, id -> new Effect(id));
        addId(object, "server_trigger", source, ruleId, issues, children, id -> new ServerTrigger(id));

        // The unknown-key scan runs after all known keys are read, so a typo such as 'biomes' adds
        // a warning but leaves the rest of the object in effect.
        for (String key : object.keySet())
        {
            if (!KNOWN_KEYS.contains(key))
            {
                issues.add(warning(source, ruleId, "Unknown condition field '" + key + "'"));
            }
        }
        // An empty object, or one with only unknown keys, matches always.
        if (children.isEmpty())
        {
            return new Always();
        }
        // A single child is returned unwrapped, so a one-key object adds no all(1) line to the
        // trace.
        return children.size() == 1 ? children.get(0) : new All(children);
    }

    /**
     * Each array element is parsed as a full condition object, so nesting works recursively. An
     * empty list only warns: an empty All then matches, because nothing fails, and an empty Any
     * never matches.
     */
    private static RuleCondition composite(JsonElement element, boolean all, String source, String ruleId, List<RuleValidationIssue> issues)
    {
        if (!element.isJsonArray())
        {
            issues.add(error(source, ruleId, "'" + (all ? "all" : "any") + "' must be a list"));
            return new Never("invalid composite");
        }
        List<RuleCondition> children = new ArrayList<>();
        for (JsonElement child : element.getAsJsonArray())
        {
            children.add(parse(child, source, ruleId, issues));
        }
        if (children.isEmpty())
        {
            issues.add(warning(source, ruleId, "Empty '" + (all ? "all" : "any") + "' condition"));
        }
        return all ? new All(children) : new Any(children);
    }

    /**
     * Builds one NearbyEntity from every entity key. ID problems are reported by optionalId. A
     * malformed synced_data records an error and is dropped, while the other filters stay in
     * place.
     */
    private static RuleCondition entity(JsonObject object, String source, String ruleId, List<RuleValidationIssue> issues)
    {
        ResourceLocation entity = optionalId(object, "entity", source, ruleId, issues);
        ResourceLocation tagId = optionalId(object, "entity_tag", source, ruleId, issues);
        TagKey<EntityType<?>> entityTag = tagId == null ? null : TagKey.m_203882_(Registries.f_256939_, tagId);
        String namespace = object.has("entity_namespace") ? object.get("entity_namespace").getAsString().trim().toLowerCase(Locale.ROOT) : null;
        // radius defaults to 48 and is raised to at least 1, so 0 or a negative value becomes 1.
        double radius = Math.max(1, number(object, "radius", 48));
        // NaN marks an absent health bound; NearbyEntity ignores a bound that is NaN.
        double healthBelow = number(object, "health_below", Double.NaN);
        double healthAbove = number(object, "health_above", Double.NaN);
        Track.SyncedDataCondition synced = null;
        if (object.has("synced_data"))
        {
            try
            {
                JsonObject value = object.getAsJsonObject("synced_data");
                // A value that is not an object, or a missing data_id or equals, throws here (get
                // returns null for a missing key), and the catch turns that into an error. type is
                // optional and passed as null.
                synced = new Track.SyncedDataCondition(value.get("data_id").getAsInt(), value.has("type") ? value.get("type").getAsString() : null, value.get("equals").getAsString());
            }
            catch (RuntimeException exception)
            {
                issues.add(error(source, ruleId, "Invalid synced_data condition"));
            }
        }
        // A blank entity_namespace counts as absent, so at least one usable selector is required.
        if (entity == null && entityTag == null && (namespace == null || namespace.isBlank()))
        {
            issues.add(error(source, ruleId, "Entity condition requires entity, entity_tag or entity_namespace"));
            return new Never("entity selector missing");
        }
        // An entity or entity_tag ID that does not parse has been reported; the condition never
        // matches rather than matching without that selector.
        if ((object.has("entity") && entity == null) || (object.has("entity_tag") && tagId == null))
        {
            return new Never("invalid entity selector");
        }
        return new NearbyEntity(entity, entityTag, namespace, radius, healthBelow, healthAbove, synced);
    }

    /**
     * Adds the condition only when the key is present and yields an ID. An invalid ID has already
     * been reported, and Never is added in its place.
     */
    private static void addId(JsonObject object, String key, String source, String ruleId, List<RuleValidationIssue> issues, List<RuleCondition> children, Function<ResourceLocation, RuleCondition> condition)
    {
        ResourceLocation id = optionalId(object, key, source, ruleId, issues);
        if (id != null)
        {
            children.add(condition.apply(id));
        }
        else if (object.has(key))
        {
            children.add(new Never("invalid " + key));
        }
    }

    /**
     * Returns null when the key is absent or the ID is not a string or does not parse; those two
     * cases record an error. Unknown entity, item and effect IDs only warn and are still returned.
     * Tag, biome, structure and advancement IDs are checked for syntax only.
     */
    @Nullable
    private static ResourceLocation optionalId(JsonObject object, String key, String source, String ruleId, List<RuleValidationIssue> issues)
    {
        if (!object.has(key))
        {
            return null;
        }
        // The ID text is trimmed before parsing. A null result, whether from a non-primitive value
        // such as an object or array or from the parse call, is reported as an invalid ID.
        ResourceLocation id = object.get(key).isJsonPrimitive() ? ResourceLocation.m_135820_(object.get(key).getAsString().trim()) : null;
        if (id == null)
        {
            issues.add(error(source, ruleId, "Invalid resource ID in '" + key + "'"));
        }
        else if (key.equals("entity") && !BuiltInRegistries.f_256780_.m_7804_(id))
        {
            issues.add(warning(source, ruleId, "Unknown entity ID '" + id + "'"));
        }
        else if ((key.equals("held_item") || key.equals("equipped_item")) && !BuiltInRegistries.f_257033_.m_7804_(id))
        {
            issues.add(warning(source, ruleId, "Unknown item ID '" + id + "'"));
        }
        else if (key.equals("effect") && !BuiltInRegistries.f_256974_.m_7804_(id))
        {
            issues.add(warning(source, ruleId, "Unknown effect ID '" + id + "'"));
        }
        return id;
    }

    /**
     * Returns fallback both for an absent key and for a value Gson cannot read as a number,
     * without recording an issue.
     */
    private static double number(JsonObject object, String key, double fallback)
    {
        try
        {
            return object.has(key) ? object.get(key).getAsDouble() : fallback;
        }
        catch (RuntimeException ignored)
        {
            return fallback;
        }
    }

    /**
     * Same fallback rules as number, for whole-number fields.
     */
    private static int integer(JsonObject object, String key, int fallback)
    {
        try
        {
            return object.has(key) ? object.get(key).getAsInt() : fallback;
        }
        catch (RuntimeException ignored)
        {
            return fallback;
        }
    }

    private static RuleValidationIssue error(String source, String ruleId, String message)
    {
        return new RuleValidationIssue(RuleValidationIssue.Severity.ERROR, source, ruleId, message);
    }

    private static RuleValidationIssue warning(String source, String ruleId, String message)
    {
        return new RuleValidationIssue(RuleValidationIssue.Severity.WARNING, source, ruleId, message);
    }

    /**
     * Result when no condition is given, or when an object holds no recognised key.
     */
    private record Always() implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            return RuleEvaluation.of(true, "always");
        }
    }

    /**
     * Produced wherever parsing reported a problem. reason becomes the trace text, so the
     * evaluation shows why the rule cannot match.
     */
    private record Never(String reason) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            return RuleEvaluation.of(false, reason);
        }
    }

    private record All(List<RuleCondition> children) implements RuleCondition
    {
        /**
         * The list is copied, so the node does not change after parsing.
         */
        public All
        {
            children = List.copyOf(children);
        }

        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // Every child is evaluated even after one fails, so the trace holds all child results
            // followed by the all(n) summary. With no children, matches stays true.
            boolean matches = true;
            List<String> trace = new ArrayList<>();
            for (RuleCondition child : children)
            {
                RuleEvaluation result = child.evaluate(context);
                matches &= result.matches();
                trace.addAll(result.trace());
            }
            trace.add((matches ? "PASS " : "FAIL ") + "all(" + children.size() + ")");
            return new RuleEvaluation(matches, trace);
        }

        @Override
        public void collectStructureIds(Set<ResourceLocation> result)
        {
            children.forEach(child -> child.collectStructureIds(result));
        }
    }

    private record Any(List<RuleCondition> children) implements RuleCondition
    {
        public Any
        {
            children = List.copyOf(children);
        }

        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // As in All, every child runs so the trace is complete. With no children the result
            // stays false.
            boolean matches = false;
            List<String> trace = new ArrayList<>();
            for (RuleCondition child : children)
            {
                RuleEvaluation result = child.evaluate(context);
                matches |= result.matches();
                trace.addAll(result.trace());
            }
            trace.add((matches ? "PASS " : "FAIL ") + "any(" + children.size() + ")");
            return new RuleEvaluation(matches, trace);
        }

        @Override
        public void collectStructureIds(Set<ResourceLocation> result)
        {
            children.forEach(child -> child.collectStructureIds(result));
        }
    }

    private record Not(RuleCondition child) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // Keeps the child's trace and appends its own line, which reads PASS when the child
            // failed.
            RuleEvaluation result = child.evaluate(context);
            List<String> trace = new ArrayList<>(result.trace());
            trace.add((!result.matches() ? "PASS " : "FAIL ") + "not");
            return new RuleEvaluation(!result.matches(), trace);
        }

        @Override
        public void collectStructureIds(Set<ResourceLocation> result)
        {
            child.collectStructureIds(result);
        }
    }

    private record Dimension(ResourceLocation id) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            return RuleEvaluation.of(id.equals(context.dimension()), "dimension=" + id);
        }
    }

    private record BiomeId(ResourceLocation id) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // biome() returns null when no level or player is present, and equals(null) is false,
            // so the condition fails in that case.
            return RuleEvaluation.of(id.equals(context.biome()), "biome=" + id);
        }
    }

    private record BiomeTag(TagKey<Biome> tag) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // biomeIs returns false when no level or player is present.
            return RuleEvaluation.of(context.biomeIs(tag), "biome_tag=#" + tag.f_203868_());
        }
    }

    private record Structure(ResourceLocation id) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // Matches by membership in the structure set the context was built with.
            // collectStructureIds below exposes this ID to any caller that walks the tree.
            return RuleEvaluation.of(context.insideStructure(id), "structure=" + id);
        }

        @Override
        public void collectStructureIds(Set<ResourceLocation> result)
        {
            result.add(id);
        }
    }

    private record Altitude(double min, double max) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // Both bounds are inclusive: with min 0 and max 64, an m_20186_ value of 64.0 passes.
            // The trace shows the value rounded.
            double y = context.player().m_20186_();
            return RuleEvaluation.of(y >= min && y <= max, "altitude=" + Math.round(y) + " in [" + min + "," + max + "]");
        }
    }

    private record TimeRange(int after, int before) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // dayTime is already reduced modulo 24000, and both bounds are inclusive. Example:
            // after 13000 and before 1000 matches 20000 and 500 but not 5000.
            long time = context.dayTime();
            // When after > before the range wraps past the end of the day.
            boolean result = after <= before ? time >= after && time <= before : time >= after || time <= before;
            return RuleEvaluation.of(result, "time=" + time + " in [" + after + "," + before + "]");
        }
    }

    private record Weather(String requested) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // The trace shows the requested text lowercased, whatever case the rule used.
            return RuleEvaluation.of(requested.equalsIgnoreCase(context.weather()), "weather=" + requested.toLowerCase(Locale.ROOT));
        }
    }

    private record Advancement(ResourceLocation id) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            return RuleEvaluation.of(context.advancementDone(id), "advancement=" + id);
        }
    }

    private record ItemId(ResourceLocation id, boolean equipped) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // With equipped, every equipment slot is searched; otherwise only the two hand stacks
            // are searched, as gathered by RuleContext.itemStacks.
            return RuleEvaluation.of(context.hasItem(id, equipped), (equipped ? "equipped_item=" : "held_item=") + id);
        }
    }

    private record ItemTag(TagKey<Item> tag, boolean equipped) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            return RuleEvaluation.of(context.hasItem(tag, equipped), (equipped ? "equipped_item_tag=#" : "held_item_tag=#") + tag.f_203868_());
        }
    }

    private record Effect(ResourceLocation id) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // True only when the effect ID resolves and the player has that effect.
            return RuleEvaluation.of(context.hasEffect(id), "effect=" + id);
        }
    }

    private record ServerTrigger(ResourceLocation id) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // Matches by membership in the server trigger set the context was built with.
            return RuleEvaluation.of(context.serverTriggered(id), "server_trigger=" + id);
        }
    }

    private record NearbyEntity(
            @Nullable ResourceLocation id,
            @Nullable TagKey<EntityType<?>> tag,
            @Nullable String namespace,
            double radius,
            double healthBelow,
            double healthAbove,
            @Nullable Track.SyncedDataCondition synced
    ) implements RuleCondition
    {
        @Override
        public RuleEvaluation evaluate(RuleContext context)
        {
            // The value from m_20280_ is compared with radius squared and square-rooted only for
            // the trace, so it is handled as a squared distance. Example: radius 48 gives a limit
            // of 2304, and an entity at 900 is reported as nearest=30m.
            double maxDistanceSq = radius * radius;
            Entity best = null;
            double bestDistanceSq = Double.MAX_VALUE;
            // An entity must pass every filter that is set, in this order: ID, tag, namespace,
            // distance, health bounds, synced data.
            for (Entity entity : context.entities())
            {
                ResourceLocation entityId = RuleContext.entityId(entity);
                if (id != null && !id.equals(entityId))
                {
                    continue;
                }
                if (tag != null && !(entity.m_6095_().m_204039_(tag)))
                {
                    continue;
                }
                // namespace was trimmed and lowercased at parse time, so it is compared with
                // m_135827_ of the entity ID as is.
                if (namespace != null && !namespace.isBlank() && !namespace.equals(entityId.m_135827_()))
                {
                    continue;
                }
                double distance = entity.m_20280_(context.player());
                if (distance > maxDistanceSq)
                {
                    continue;
                }
                double health = RuleContext.healthRatio(entity);
                // A health bound excludes any entity whose ratio is NaN. Bounds are inclusive
                // ratios: health_below 0.5 keeps an entity at 40 of 100 health (0.4), and so does
                // health_above 0.4.
                if (!Double.isNaN(healthBelow) && (Double.isNaN(health) || health > healthBelow))
                {
                    continue;
                }
                if (!Double.isNaN(healthAbove) && (Double.isNaN(health) || health < healthAbove))
                {
                    continue;
                }
                if (synced != null && !synced.matches(entity))
                {
                    continue;
                }
                // Only the nearest passing entity is kept, and only for the trace; one passing
                // entity is enough to match.
                if (distance < bestDistanceSq)
                {
                    best = entity;
                    bestDistanceSq = distance;
                }
            }
            // With no ID or tag, the label falls back to the namespace, for example 'example:*'.
            String label = id != null ? id.toString() : tag != null ? "#" + tag.f_203868_() : namespace + ":*";
            return RuleEvaluation.of(best != null, "entity=" + label + " radius=" + radius + (best == null ? "" : " nearest=" + Math.round(Math.sqrt(bestDistanceSq)) + "m"));
        }
    }
}
