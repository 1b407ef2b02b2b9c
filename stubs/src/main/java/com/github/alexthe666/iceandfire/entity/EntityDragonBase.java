// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.EntityDragonBase, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import com.github.alexthe666.iceandfire.entity.util.HomePosition;
import net.minecraft.world.entity.TamableAnimal;

public abstract class EntityDragonBase extends TamableAnimal {
    public DragonType dragonType;

    /** The armour ordinal of a stack: 0 for no dragon armour; the stand-in knows no armour items. */
    public int getArmorOrdinal(ItemStack stack) {
        return 0;
    }

    public abstract int getVariant();

    public abstract String getVariantName(int variant);

    public abstract int getDragonStage();

    public abstract boolean isModelDead();

    public abstract boolean isMale();

    public abstract boolean isSkeletal();

    public abstract boolean isBlinking();

    public HomePosition homePos;

    private boolean male;

    private int age;

    private boolean agingDisabled;

    private int variant;

    private int hunger;

    /**
     * Each setter here only stores a plain field, while Ice and Fire's writes synced entity data
     * instead.
     */
    public void setGender(boolean male) {
        this.male = male;
    }

    public void growDragon(int age) {
        this.age = age;
    }

    public void setAgingDisabled(boolean disabled) {
        this.agingDisabled = disabled;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setHunger(int hunger) {
        this.hunger = hunger;
    }
}
