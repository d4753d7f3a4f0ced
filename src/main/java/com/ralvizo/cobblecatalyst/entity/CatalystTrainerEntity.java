/*
 * A stationary mob that never despawns and turns to face a player on each server tick. Its male or
 * female variant sits in a synced entity-data slot, so clients can read it, and is also written to
 * and read from save data under its own tag. A player UUID set through setTrackedPlayer takes
 * priority when choosing whom to face. Without one, the nearest player within 24 blocks is used,
 * and the stored UUID is dropped once that player is gone or dead.
 */
package com.ralvizo.cobblecatalyst.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CatalystTrainerEntity extends PathfinderMob {
    /**
     * Synced integer holding the variant id; variant() reads it back through byId, so any
     * unexpected value shows up as MALE.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
        SynchedEntityData.defineId(CatalystTrainerEntity.class, EntityDataSerializers.INT);
    private static final String VARIANT_TAG = "CatalystVariant";

    /**
     * This is not written to save data, so the preferred player is lost when the entity reloads;
     * null means fall back to the nearest player.
     */
    private UUID trackedPlayerId;

    public CatalystTrainerEntity(EntityType<? extends CatalystTrainerEntity> entityType, Level level) {
        super(entityType, level);
        // The trainer drops no experience when it dies.
        this.xpReward = 0;
    }

    /**
     * A movement speed of 0 means no AI goal can walk it anywhere; the built result must be
     * registered for the entity type, which CatalystEntityEvents does.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.0D)
            .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New entities start as MALE until setVariant or loaded save data says otherwise.
        builder.define(DATA_VARIANT, Variant.MALE.id());
    }

    public Variant variant() {
        return Variant.byId(this.entityData.get(DATA_VARIANT));
    }

    public void setVariant(Variant variant) {
        this.entityData.set(DATA_VARIANT, variant.id());
    }

    public void setTrackedPlayer(UUID playerId) {
        this.trackedPlayerId = playerId;
    }

    @Override
    public void tick() {
        // Horizontal velocity is zeroed before and after every tick so nothing, such as knockback
        // taken between ticks, can slide it, while the vertical part is kept so gravity and landing
        // still work.
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        super.tick();
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);

        // Facing is computed only on the server, and trackedPlayer also needs a ServerLevel to
        // look up players.
        if (!this.level().isClientSide()) {
            this.faceNearestPlayer();
        }
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot push it, and the empty push override below also ignores collision
        // pushes.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // It stays loaded however far away players are.
        return false;
    }

    @Override
    public void push(Entity entity) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt(VARIANT_TAG, this.variant().id());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A missing tag reads as 0 and an unknown id falls back through byId, so both end up as
        // MALE.
        this.setVariant(Variant.byId(compound.getInt(VARIANT_TAG)));
    }

    /**
     * Example: a player 5 blocks along +X (dx 5, dz 0) gives atan2 0°, so yaw is -90; a player
     * along +Z gives 90 - 90 = 0. A player whose eyes are higher makes dy positive and the pitch
     * negative, which means looking up, and the pitch is clamped to ±35°.
     */
    private void faceNearestPlayer() {
        Player targetPlayer = this.trackedPlayer();
        if (targetPlayer == null) {
            // This is the fallback when no tracked player is set or the tracked one has just been
            // cleared.
            targetPlayer = this.level().getNearestPlayer(this, 24.0D);
        }

        if (targetPlayer == null) {
            return;
        }

        double dx = targetPlayer.getX() - this.getX();
        double dz = targetPlayer.getZ() - this.getZ();
        double dy = targetPlayer.getEyeY() - this.getEyeY();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

        float yaw = (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float)-(Mth.atan2(dy, horizontalDistance) * Mth.RAD_TO_DEG);

        this.setYRot(yaw);
        this.setYBodyRot(yaw);
        this.setYHeadRot(yaw);
        this.setXRot(Mth.clamp(pitch, -35.0F, 35.0F));
    }

    private Player trackedPlayer() {
        if (this.trackedPlayerId == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Player player = serverLevel.getPlayerByUUID(this.trackedPlayerId);
        if (player == null || player.isRemoved() || !player.isAlive()) {
            // Clearing the id sends later ticks straight to the nearest-player search instead of
            // looking up a player who is gone again.
            this.trackedPlayerId = null;
            return null;
        }

        return player;
    }

    public enum Variant {
        MALE(0),
        FEMALE(1);

        private final int id;

        Variant(int id) {
            this.id = id;
        }

        public int id() {
            return this.id;
        }

        public static Variant byId(int id) {
            // Every id other than 1, including negative or corrupt values, maps to MALE.
            return id == FEMALE.id ? FEMALE : MALE;
        }
    }
}
