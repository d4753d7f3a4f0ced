/*
 * Estimates a level for a catalyst trainer from the players taking part. resolve gathers arena
 * players and recent attackers who are still online into a map keyed by UUID, so a player in both
 * lists is scored once, and keeps the highest per-player level. Each player's level is read from
 * their Cobblemon party through reflection, and any reflective or runtime failure is logged and
 * treated as no level for that player. Empty is returned for null input or when no participant
 * yields a level.
 */
package com.ralvizo.cobblecatalyst.trainer;

import com.ralvizo.cobblecatalyst.CobbleCatalyst;
import com.ralvizo.cobblecatalyst.phase.CatalystParticipants;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CatalystTrainerLevelResolver {
	private CatalystTrainerLevelResolver() {
	}

	public static OptionalInt resolve(MinecraftServer server, CatalystParticipants.ParticipantSnapshot snapshot) {
		if (server == null || snapshot == null) {
			return OptionalInt.empty();
		}

		Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
		for (ServerPlayer player : snapshot.arenaPlayers()) {
			players.put(player.getUUID(), player);
		}
		for (CatalystParticipants.PlayerRef attacker : snapshot.recentAttackers()) {
			// Attackers are kept only as ids; those no longer online resolve to null and are
			// skipped.
			ServerPlayer player = server.getPlayerList().getPlayer(attacker.playerId());
			if (player != null) {
				players.put(player.getUUID(), player);
			}
		}

		int highestParticipantLevel = 0;
		for (ServerPlayer player : players.values()) {
			OptionalInt playerLevel = resolvePlayerLevel(player);
			if (playerLevel.isPresent()) {
				highestParticipantLevel = Math.max(highestParticipantLevel, playerLevel.getAsInt());
			}
		}

		// Zero means no player produced a level, since any party level found is at least 1.
		if (highestParticipantLevel > 0) {
			return OptionalInt.of(clampLevel(highestParticipantLevel));
		}

		return OptionalInt.empty();
	}

	private static OptionalInt resolvePlayerLevel(ServerPlayer player) {
		try {
			Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
			Object cobblemon = cobblemonClass.getField("INSTANCE").get(null);
			Object storage = cobblemonClass.getMethod("getStorage").invoke(cobblemon);
			Object party = storage.getClass().getMethod("getParty", ServerPlayer.class).invoke(storage, player);
			if (party == null) {
				return OptionalInt.empty();
			}

			Method getSlot = party.getClass().getMethod("get", int.class);
			int total = 0;
			int max = 0;
			int count = 0;
			// Only slots 0 to 5 are read, and empty slots come back null and are skipped.
			for (int slot = 0; slot < 6; slot++) {
				Object pokemon = getSlot.invoke(party, slot);
				if (pokemon == null) {
					continue;
				}

				// Each level is clamped before summing, so a level above 100 counts as 100.
				int level = clampLevel((Integer) pokemon.getClass().getMethod("getLevel").invoke(pokemon));
				total += level;
				max = Math.max(max, level);
				count++;
			}

			if (count <= 0) {
				return OptionalInt.empty();
			}

			// Midpoint between the party's average and highest level
			float average = (float) total / count;
			// Example: levels 10, 20 and 60 average 30 with max 60, giving round(45.0) = 45.
			return OptionalInt.of(clampLevel(Math.round((average + max) / 2.0F)));
		} catch (ReflectiveOperationException | RuntimeException exception) {
			CobbleCatalyst.LOGGER.warn("Could not resolve Cobblemon party levels for {}.", player.getGameProfile().getName(), exception);
			return OptionalInt.empty();
		}
	}

	private static int clampLevel(int level) {
		return Math.max(1, Math.min(100, level));
	}
}
