/*
 * Turns loaded trainer data into an RCT API trainer model with the RCT battle AI. create picks one
 * build at random, works out an optional base level, then maps each Pokémon of that build to a
 * party model in order. When a base level exists every member gets it, and the last member also
 * gets the final-Pokémon bonus; otherwise each member keeps the level from its own data. Null data
 * or a trainer with no builds yields empty.
 */
package com.ralvizo.cobblecatalyst.trainer;

import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.models.PokemonModel;
import com.gitlab.srcmc.rctapi.api.models.TrainerModel;
import com.gitlab.srcmc.rctapi.api.util.JTO;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.IntStream;

public final class CatalystTrainerFactory {
	private CatalystTrainerFactory() {
	}

	public static Optional<TrainerModel> create(CatalystTrainerDataLoader.TrainerData data, Optional<Integer> autoLevel) {
		if (data == null || data.builds().isEmpty()) {
			return Optional.empty();
		}

		CatalystTrainerDataLoader.BuildData build = selectBuild(data.builds());
		Optional<Integer> scaledBaseLevel = scaledBaseLevel(data, autoLevel);
		List<CatalystTrainerDataLoader.PokemonData> pokemon = build.pokemon();
		List<PokemonModel> party = IntStream.range(0, pokemon.size())
				.mapToObj(index -> createPokemon(pokemon.get(index), scaledBaseLevel, index == pokemon.size() - 1, data.levelScaling().finalPokemonBonus()))
				.toList();

		return Optional.of(new TrainerModel(
				Text.literal(data.displayName()),
				JTO.of(RCTBattleAI::new),
				List.of(),
				party
		));
	}

	/**
	 * Every member gets IVs of 31 in all stats, zero EVs, male gender and a hardy nature. Example:
	 * base 50 with bonus 5 gives 50 to earlier members and 55 to the last; base 98 with bonus 5
	 * clamps the last to 100.
	 */
	private static PokemonModel createPokemon(CatalystTrainerDataLoader.PokemonData data, Optional<Integer> scaledBaseLevel, boolean finalPokemon, int finalBonus) {
		PokemonModel.StatsModel ivs = new PokemonModel.StatsModel(31, 31, 31, 31, 31, 31);
		PokemonModel.StatsModel evs = new PokemonModel.StatsModel(0, 0, 0, 0, 0, 0);
		int level = scaledBaseLevel
				.map(baseLevel -> clampLevel(baseLevel + (finalPokemon ? finalBonus : 0)))
				.orElse(data.level());
		return new PokemonModel(
				data.species(),
				"MALE",
				level,
				"hardy",
				data.ability(),
				new LinkedHashSet<>(data.moves()),
				ivs,
				evs,
				false,
				data.heldItem(),
				Set.of()
		);
	}

	/**
	 * Pokémon-data mode takes priority over fixed mode, and only then is the auto level used, so
	 * an empty autoLevel also leaves each member at its data level.
	 */
	private static Optional<Integer> scaledBaseLevel(CatalystTrainerDataLoader.TrainerData data, Optional<Integer> autoLevel) {
		CatalystTrainerDataLoader.LevelScalingData scaling = data.levelScaling();
		if (scaling.usesPokemonData()) {
			return Optional.empty();
		}
		if (scaling.usesFixed()) {
			return Optional.of(scaling.fixedLevel());
		}
		return autoLevel.map(CatalystTrainerFactory::clampLevel);
	}

	/**
	 * Keeps levels within 1 to 100, so 0 becomes 1 and 120 becomes 100.
	 */
	private static int clampLevel(int level) {
		return Math.max(1, Math.min(100, level));
	}

	private static CatalystTrainerDataLoader.BuildData selectBuild(List<CatalystTrainerDataLoader.BuildData> builds) {
		// Uniform pick; callers must pass a non-empty list, which create checks first.
		return builds.get(ThreadLocalRandom.current().nextInt(builds.size()));
	}
}
