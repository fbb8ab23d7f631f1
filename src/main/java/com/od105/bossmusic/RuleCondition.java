package com.od105.bossmusic;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * One node of a rule's 'when' tree, built by RuleConditions.
 */
public interface RuleCondition {
    RuleEvaluation evaluate(RuleContext context);

    /**
     * Adds the structure ids this condition asks about, so the client can subscribe them. Only
     * containers and Structure override it.
     */
    default void collectStructureIds(Set<ResourceLocation> result) {
    }
}
