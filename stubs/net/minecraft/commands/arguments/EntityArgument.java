// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Entity selectors: a player name, an entity UUID, @e or @e[type=<id>]. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument entities() {
        return new EntityArgument();
    }

    /**
     * Keeps the raw word; Minecraft parses a selector here.
     */
    @Override
    public String parse(String word) {
        return word;
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
            // Entities outside this box are missed; Minecraft's @e has no such bound.
            for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(-3.0E7D, -2048.0D, -3.0E7D, 3.0E7D, 2048.0D, 3.0E7D), entity -> true)) {
                if (selects(selector, entity)) {
                    found.add(entity);
                }
            }
        }
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return found;
    }

    private static boolean selects(String selector, Entity entity) {
        // @a, @p and @s match only as a literal name or UUID here.
        if (selector.equals("@e")) {
            return true;
        }
        if (selector.startsWith("@e[type=") && selector.endsWith("]")) {
            ResourceLocation type = ResourceLocation.tryParse(selector.substring(8, selector.length() - 1));
            return type != null && type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        }
        if (entity instanceof Player player && player.getGameProfile().getName().equals(selector)) {
            return true;
        }
        return entity.getUUID().toString().equals(selector);
    }
}
