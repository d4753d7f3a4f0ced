/*
 * Adds operator-only admin commands that force locked Catalyst boss phases to resolve as a win or
 * a loss through CatalystBossLocks. The same admin tree is reachable as /cobblecatalyst admin and
 * /cobble catalyst admin. Each force_win and force_loss node can act on the nearest locked boss to
 * the calling player, on all loaded locked bosses, or on bosses picked by an entity selector.
 * Every path ends in releaseBosses, whose count of successful releases becomes the command result,
 * with 0 on failure.
 */
package com.ralvizo.cobblecatalyst.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class CatalystAdminCommands {
    /**
     * Limits the no-argument form to bosses within this many blocks of the player; it is squared
     * before being compared against distanceToSqr.
     */
    private static final double SEARCH_RADIUS = 96.0D;

    private CatalystAdminCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("cobblecatalyst").then(adminNode()));
        dispatcher.register(Commands.literal("cobble").then(Commands.literal("catalyst").then(adminNode())));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> adminNode() {
        return Commands.literal("admin")
                .requires(source -> source.hasPermission(2))
                .then(forceNode("force_win", true))
                .then(forceNode("force_loss", false));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> forceNode(String name, boolean win) {
        return Commands.literal(name)
                .executes(context -> releaseNearest(context, win))
                .then(Commands.literal("all").executes(context -> releaseAll(context, win)))
                .then(Commands.literal("target").then(Commands.argument("targets", EntityArgument.entities()).executes(context -> releaseTargets(context, win))))
                .then(Commands.argument("targets", EntityArgument.entities()).executes(context -> releaseTargets(context, win)));
    }

    private static int releaseNearest(CommandContext<CommandSourceStack> context, boolean win) {
        ServerPlayer player = getPlayer(context);
        if (player == null) {
            return 0;
        }
        Mob boss = findLockedBoss(context, player);
        if (boss == null) {
            return 0;
        }
        return releaseBosses(context, List.of(boss), win);
    }

    /**
     * Unlike the nearest form, this needs no player, because it searches the command source's
     * level.
     */
    private static int releaseAll(CommandContext<CommandSourceStack> context, boolean win) {
        return releaseBosses(context, CatalystBossLocks.findLoadedSupportedBosses(context.getSource().getLevel(), true), win);
    }

    private static int releaseTargets(CommandContext<CommandSourceStack> context, boolean win) throws CommandSyntaxException {
        return releaseBosses(context, selectedBosses(context), win);
    }

    /**
     * Lock state is checked again for each boss, so entries that are not locked are skipped
     * however the list was built. A release call that returns false is not counted either.
     */
    private static int releaseBosses(CommandContext<CommandSourceStack> context, Collection<Mob> bosses, boolean win) {
        int released = 0;
        for (Mob boss : bosses) {
            if (!CatalystBossLocks.isLocked(boss)) {
                continue;
            }
            boolean didRelease = win ? CatalystBossLocks.releaseWin(boss) : CatalystBossLocks.releaseLoss(boss);
            if (didRelease) {
                released++;
            }
        }
        if (released == 0) {
            context.getSource().sendFailure(Component.literal("[CobbleCatalyst] No locked Catalyst boss was found."));
            return 0;
        }
        // The count is copied into an effectively final local because the success message is built
        // inside a lambda.
        int releasedCount = released;
        String outcome = win ? "win" : "loss";
        context.getSource().sendSuccess(
                () -> Component.literal("[CobbleCatalyst] Forced " + releasedCount + " Catalyst phase(s) to resolve as a " + outcome + "."),
                true
        );
        return released;
    }

    private static Mob findLockedBoss(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        List<Mob> bosses = CatalystBossLocks.findLoadedSupportedBosses(player.serverLevel(), true);
        Mob nearest = null;
        // Starting from the radius squared (9216) both caps the search at 96 blocks and keeps the
        // closest boss. Because the test is "<=", a boss at exactly 96 blocks still qualifies, and
        // on equal distances the later boss in the list wins.
        double nearestDistance = SEARCH_RADIUS * SEARCH_RADIUS;
        for (Mob boss : bosses) {
            double distance = boss.distanceToSqr(player);
            if (distance <= nearestDistance) {
                nearest = boss;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            context.getSource().sendFailure(Component.literal("[CobbleCatalyst] No locked Catalyst boss was found within " + (int) SEARCH_RADIUS + " blocks."));
        }
        return nearest;
    }

    /**
     * Selected entities that are not supported, locked mobs are dropped without notice. An empty
     * result leads to the "No locked Catalyst boss" failure in releaseBosses.
     */
    private static List<Mob> selectedBosses(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<? extends Entity> entities = EntityArgument.getEntities(context, "targets");
        List<Mob> bosses = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Mob boss && CatalystBossLocks.isSupportedBoss(boss) && CatalystBossLocks.isLocked(boss)) {
                bosses.add(boss);
            }
        }
        return bosses;
    }

    /**
     * Sends its own failure message and returns null instead of throwing, so callers only need to
     * return 0.
     */
    private static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context) {
        try {
            return context.getSource().getPlayerOrException();
        } catch (CommandSyntaxException exception) {
            context.getSource().sendFailure(Component.literal("[CobbleCatalyst] This command must be run by a player."));
            return null;
        }
    }
}
