// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    public float yHeadRot;
    private final AttributeSupplier attributes;
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    /**
     * Invulnerable entities ignore all but kill damage. Otherwise LivingIncomingDamageEvent may
     * cancel the hit, then LivingDamageEvent.Pre sets the damage taken from health; at 0 the
     * entity dies and leaves its level.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || (isInvulnerable() && !source.is(DamageTypes.GENERIC_KILL))) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) {
            return false;
        }
        LivingDamageEvent.Pre damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, incoming.getAmount()));
        // Health drops by the full event amount; Minecraft also applies armour, absorption and a
        // short hurt cooldown between hits.
        setHealth(health - damage.getNewDamage());
        if (health <= 0.0F) {
            // The entity is removed at once with no LivingDeathEvent; Minecraft fires that event
            // and keeps the body for a death animation.
            discard();
        }
        return true;
    }

    /** What /kill does. */
    public void kill() {
        hurt(new DamageSource(DamageTypes.GENERIC_KILL, null), Float.MAX_VALUE);
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Not clamped here; Minecraft passes the saved value through setHealth.
        health = tag.getFloat("Health");
    }
}
