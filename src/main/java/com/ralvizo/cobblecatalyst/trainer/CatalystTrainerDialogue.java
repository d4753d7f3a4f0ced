package com.ralvizo.cobblecatalyst.trainer;

import com.ralvizo.cobblecatalyst.phase.CatalystTrainerManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Speaks a trainer's lines to the player in chat, then starts the battle and answers with the
 * battle or cancel text.
 */
public final class CatalystTrainerDialogue {
    private CatalystTrainerDialogue() {
    }

    public static void open(ServerPlayer player, String trainerId, CatalystTrainerDataLoader.TrainerData data) {
        // Read once: an operative's dialogue re-rolls its lines on every call.
        CatalystTrainerDataLoader.DialogueData dialogue = data.dialogue();
        String speaker = "<" + data.displayName() + "> ";
        for (String line : dialogue.lines()) {
            player.sendSystemMessage(Component.literal(speaker + line));
        }

        boolean started = CatalystTrainerManager.startBattle(player, trainerId);
        player.sendSystemMessage(Component.literal(speaker + (started ? dialogue.battleText() : dialogue.cancelText())));
    }
}
