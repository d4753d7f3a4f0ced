/*
 * Runs one encounter on a fresh CatalystHost and prints what the mod does at each stage, in the
 * order the mod needs. Hits lock Ignis, and the lock sends notices and spawns trainers. One client
 * frame then draws the overlay and each trainer, and a right-click opens dialogue and a battle.
 * The won battle releases the boss, and finally Scylla is locked and then released by an
 * operator's force_loss command. Every step shares the host's server, level and players, and
 * notices are read from the global delivery list, so later steps see what earlier ones left.
 */
package com.ralvizo.cobblecatalyst.example;

import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;
import com.ralvizo.cobblecatalyst.network.CatalystNoticePayload;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.neoforged.neoforge.network.PacketDistributor;

/** One encounter, run by the host's part, printing what the mod does at each step. */
public final class CatalystExample {
    private CatalystExample() {
    }

    public static void main(String[] args) {
        CatalystHost host = new CatalystHost();
        // The first player placed is made operator; step 6 takes players.get(0) as the command
        // source, so the command passes the operator check.
        host.server.getPlayerList().op(host.addPlayer("Operator", 90.0D, 0.0D).getGameProfile());
        // These party levels feed the trainers' level scaling printed in step 2.
        ServerPlayer alex = host.addPlayer("Alex", 0.0D, 6.0D, 30, 40, 50);
        ServerPlayer blair = host.addPlayer("Blair", 4.0D, 6.0D, 20, 30);
        PathfinderMob ignis = host.spawn(CatalystHost.ignis, 0.0D, 0.0D);

        System.out.println("1. Alex hits Ignis (300 health, threshold 88%) for 25 a blow:");
        // The loop stops once the boss locks: blow 1 takes 300 to 275, then 250 would fall below
        // 88% of 300 (264), so blow 2 is held at 264 and locks.
        for (int blow = 1; !CatalystBossLocks.isLocked(ignis) && blow <= 3; blow++) {
            host.hit(alex, ignis, 25.0F);
            System.out.println("   blow " + blow + ": health " + ignis.getHealth() + lockFlags(ignis));
        }
        // A locked boss takes no damage, so health stays at the threshold.
        host.hit(blair, ignis, 25.0F);
        System.out.println("   Blair's blow on the locked boss: health " + ignis.getHealth());

        System.out.println("2. Notices and trainers:");
        for (PacketDistributor.Delivery delivery : PacketDistributor.DELIVERED) {
            System.out.println("   " + delivery.player().getGameProfile().getName() + " got \"" + ((CatalystNoticePayload) delivery.payload()).message() + "\"");
        }
        for (CatalystTrainerEntity trainer : host.trainers()) {
            System.out.println("   " + trainer.getCustomName() + " (" + trainer.variant() + ") at " + trainer.position()
                    + ", party levels " + CatalystHost.npc(trainer).getModel().getTeam().stream()
                    .map(pokemon -> pokemon.getSpecies() + " " + pokemon.getLevel()).collect(Collectors.joining(", ")));
        }

        System.out.println("3. One client frame:");
        CatalystHost.drawGui(480).drawnStrings.forEach(text -> System.out.println("   drawn \"" + text.text() + "\" at " + text.x() + "," + text.y() + " scale " + text.scaleX()));
        for (CatalystTrainerEntity trainer : host.trainers()) {
            // A fresh context per trainer keeps drawCount from counting earlier renders, so only
            // the root used by this trainer's variant shows as drawn.
            EntityRendererProvider.Context context = CatalystHost.rendererContext();
            EntityRenderer<CatalystTrainerEntity> renderer = CatalystHost.trainerRenderer(context);
            CatalystHost.render(renderer, trainer);
            for (Map.Entry<ModelLayerLocation, ModelPart> layer : context.bakedLayers.entrySet()) {
                if (layer.getValue().drawCount > 0) {
                    System.out.println("   " + trainer.variant() + " trainer drawn with " + renderer.lastTexture + " and the root of " + layer.getKey());
                }
            }
        }

        System.out.println("4. Alex right-clicks a trainer:");
        CatalystTrainerEntity trainer = host.trainers().get(0);
        // Remembering the count lets the step print only the messages this right-click sent.
        int before = alex.systemMessages.size();
        alex.interactOn(trainer);
        alex.systemMessages.subList(before, alex.systemMessages.size()).forEach(message -> System.out.println("   Alex reads: " + message));

        System.out.println("5. Alex wins the battle:");
        // Winning releases the lock but keeps the threshold health, and the phase's trainers are
        // removed.
        CatalystHost.endBattle(trainer, true);
        System.out.println("   health " + ignis.getHealth() + lockFlags(ignis) + ", trainers left " + host.trainers().size());
        // After a win the boss does not lock again at once, so this blow just lowers health.
        host.hit(alex, ignis, 25.0F);
        System.out.println("   the next blow is not caught: health " + ignis.getHealth() + lockFlags(ignis));

        System.out.println("6. Scylla is locked, then an operator forces a loss:");
        PathfinderMob scylla = host.spawn(CatalystHost.scylla, 20.0D, 20.0D);
        // 40 damage takes Scylla from 300 to 260, below its 264 threshold, so it locks at 264.
        host.hit(blair, scylla, 40.0F);
        System.out.println("   Scylla health " + scylla.getHealth() + lockFlags(scylla));
        CommandSourceStack source = host.server.getPlayerList().getPlayers().get(0).createCommandSourceStack();
        host.server.getCommands().performPrefixedCommand(source, "/cobblecatalyst admin force_loss all");
        source.successes.forEach(message -> System.out.println("   command answers: " + message));
        source.failures.forEach(message -> System.out.println("   command fails: " + message));
        System.out.println("   Scylla health " + scylla.getHealth() + lockFlags(scylla));
        System.out.println("   the loss penalty leaves Alex at " + alex.getHealth() + " and Blair at " + blair.getHealth() + " health");
    }

    /**
     * Formats the three flags a lock sets on a boss, for the printouts above.
     */
    private static String lockFlags(Mob boss) {
        return ", locked " + CatalystBossLocks.isLocked(boss) + ", invulnerable " + boss.isInvulnerable() + ", no AI " + boss.isNoAi();
    }
}
