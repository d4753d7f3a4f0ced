package com.ralvizo.cobblecatalyst.example;

import com.cobblemon.mod.common.Cobblemon;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvizo.cobblecatalyst.CobbleCatalyst;
import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;
import com.ralvizo.cobblecatalyst.phase.CatalystTrainerManager;
import com.ralvizo.cobblecatalyst.registry.CatalystEntityTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The host's part, on the stand-in of stubs/: the loader's part (once per run, since a mod's state
 * is static) and the game's part (a server with a stone floor, the Cataclysm boss types, players
 * with Cobblemon parties), plus one client frame.
 */
public final class CatalystHost {
    public static final int FLOOR_Y = 63;
    public static EntityType<PathfinderMob> ignis;
    public static EntityType<PathfinderMob> scylla;
    public static EntityType<PathfinderMob> zombie;
    private static IEventBus modBus;
    private static EntityRenderersEvent.RegisterLayerDefinitions layers;
    private static EntityRenderersEvent.RegisterRenderers renderers;
    private static RegisterGuiLayersEvent guiLayers;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();

    /** A new game: the mod is loaded first if it is not yet. */
    public CatalystHost() {
        loadMod();
        for (int x = -48; x <= 48; x++) {
            for (int z = -48; z <= 48; z++) {
                level.setBlockAndUpdate(new BlockPos(x, FLOOR_Y, z), Blocks.STONE.defaultBlockState());
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // Single player: the client shows the integrated server's world.
        Minecraft.getInstance().level = level;
    }

    /**
     * The loader's part, as NeoForge does it on a client: the mod bus, the mod constructed with it,
     * its subscribers registered for this dist, then the mod-bus events.
     */
    public static synchronized void loadMod() {
        if (modBus != null) {
            return;
        }
        FMLEnvironment.dist = Dist.CLIENT;
        modBus = BusBuilder.builder().build();
        registerOtherMods();
        try {
            for (Class<?> type : modClasses()) {
                if (type.isAnnotationPresent(Mod.class)) {
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct the mod", exception);
        }
        subscribers(FMLEnvironment.dist).forEach((type, bus) -> (bus == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type));
        modBus.post(new RegisterEvent(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        guiLayers = modBus.post(new RegisterGuiLayersEvent());
    }

    /** The mod's subscriber classes that load on the given dist, with the bus each names. */
    public static Map<Class<?>, EventBusSubscriber.Bus> subscribers(Dist dist) {
        Map<Class<?>, EventBusSubscriber.Bus> subscribers = new LinkedHashMap<>();
        for (Class<?> type : modClasses()) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(dist)) {
                subscribers.put(type, subscriber.bus());
            }
        }
        return subscribers;
    }

    /** Every class of the mod, found as the loader scans a mod's files. */
    private static List<Class<?>> modClasses() {
        try {
            Path root = Path.of(CobbleCatalyst.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("com/ralvizo/cobblecatalyst"))) {
                return files.map(file -> root.relativize(file).toString())
                        .filter(name -> name.endsWith(".class") && !name.contains("/example/"))
                        .<Class<?>>map(name -> loadClass(name.substring(0, name.length() - 6).replace('/', '.')))
                        .toList();
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Could not scan the mod's classes", exception);
        }
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, false, CatalystHost.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** What Minecraft and the Cataclysm mod register themselves: a 300-health Ignis, Scylla and zombies. */
    private static void registerOtherMods() {
        ignis = register("cataclysm", "ignis", 3.0F, 4.0F);
        scylla = register("cataclysm", "scylla", 3.0F, 5.0F);
        zombie = register("minecraft", "zombie", 0.6F, 1.95F);
        modBus.addListener(EntityAttributeCreationEvent.class, event -> {
            event.put(ignis, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 300.0D).build());
            event.put(scylla, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 300.0D).build());
        });
    }

    private static EntityType<PathfinderMob> register(String namespace, String path, float width, float height) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        EntityType<PathfinderMob> type = EntityType.Builder.of(PathfinderMob::new, MobCategory.MONSTER).sized(width, height).build(id.toString());
        BuiltInRegistries.ENTITY_TYPE.register(id, type);
        return type;
    }

    /** A player who joins at the floor, with Pokémon of the given levels in the party. */
    public ServerPlayer addPlayer(String name, double x, double z, int... partyLevels) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        player.setPos(x, FLOOR_Y + 1, z);
        server.getPlayerList().placeNewPlayer(player);
        for (int partyLevel : partyLevels) {
            Cobblemon.INSTANCE.getStorage().getParty(player).add(partyLevel);
        }
        return player;
    }

    /** A mob on the floor; like the Cataclysm bosses, it does not despawn. */
    public <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.moveTo(x, FLOOR_Y + 1, z, 0.0F, 0.0F);
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        return mob;
    }

    public void hit(ServerPlayer player, LivingEntity target, float amount) {
        target.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, player), amount);
    }

    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
    }

    public List<CatalystTrainerEntity> trainers() {
        return level.getEntitiesOfClass(CatalystTrainerEntity.class, new AABB(-3.0E7D, -64.0D, -3.0E7D, 3.0E7D, 320.0D, 3.0E7D), trainer -> true);
    }

    /** The RCT trainer registered for a spawned trainer entity, found by its id tag. */
    public static TrainerNPC npc(CatalystTrainerEntity trainer) {
        String trainerId = trainer.getTags().stream()
                .filter(tag -> tag.startsWith("cobblecatalyst_phase_") && !tag.equals(CatalystTrainerManager.TRAINER_ENTITY_TAG))
                .findFirst().orElseThrow();
        return RCTApi.getInstance(CobbleCatalyst.MODID).getTrainerRegistry().getById(trainerId, TrainerNPC.class);
    }

    /** The Cobblemon battle with this trainer ends, won by the player or by the trainer; false if none ran. */
    public static boolean endBattle(CatalystTrainerEntity trainer, boolean playerWon) {
        return RCTApi.getInstance(CobbleCatalyst.MODID).getBattleManager().end(npc(trainer), playerWon);
    }

    /** One client frame of the GUI layers, on a screen of the given width. */
    public static GuiGraphics drawGui(int width) {
        GuiGraphics graphics = new GuiGraphics(width);
        guiLayers.layers.forEach(layer -> layer.layer().render(graphics, DeltaTracker.ZERO));
        return graphics;
    }

    /** The trainer's registered renderer, made as the client makes it, with its baked layers. */
    @SuppressWarnings("unchecked")
    public static EntityRenderer<CatalystTrainerEntity> trainerRenderer(EntityRendererProvider.Context context) {
        return ((EntityRendererProvider<CatalystTrainerEntity>) renderers.renderers.get(CatalystEntityTypes.CATALYST_TRAINER.get())).create(context);
    }

    public static EntityRendererProvider.Context rendererContext() {
        return new EntityRendererProvider.Context(layers.layerDefinitions);
    }

    public static void render(EntityRenderer<CatalystTrainerEntity> renderer, CatalystTrainerEntity trainer) {
        renderer.render(trainer, new PoseStack(), new VertexConsumer() {
        }, 15728880);
    }
}
