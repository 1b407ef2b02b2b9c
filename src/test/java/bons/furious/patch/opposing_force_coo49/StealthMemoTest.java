/*
 * Tests StealthMemo, which keeps attribute modifier reads for one entity while a visibility event
 * runs. begin takes the event's entity and opens the memo. modifiers returns the kept multimap for
 * a stack and slot, or reads it through the wrapped operation. end closes the memo. The memo lives
 * on the entity through the Holder methods and is tied to the level's game time, so a later tick
 * starts empty.
 */
package bons.furious.patch.opposing_force_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.junit.jupiter.api.Test;

class StealthMemoTest {
    /** A living entity as the LivingEntity mixin leaves it, on a level at a tick the test moves. */
    static final class Held extends LivingEntity implements StealthMemo.Holder {
        /**
         * Game time the level reports. The test advances it to begin a new tick.
         */
        long tick;
        /**
         * Whatever StealthMemo stores through the Holder methods; the test never reads it itself.
         */
        Object memo;
        final Level level = new Level() {
            @Override
            public long m_46467_() {
                return tick;
            }
        };

        @Override
        public Level m_9236_() {
            return level;
        }

        @Override
        public Object bons$opposingForceCoo49Memo() {
            return memo;
        }

        @Override
        public void bons$opposingForceCoo49SetMemo(Object memo) {
            this.memo = memo;
        }
    }

    @SuppressWarnings("rawtypes")
    @Test
    void stealthGearIsReadOncePerEntityPerTick() {
        Held entity = new Held();
        AtomicInteger reads = new AtomicInteger();
        Operation<Multimap> read = args -> {
            reads.incrementAndGet();
            return ArrayListMultimap.create();
        };
        ItemStack cloak = new ItemStack(), other = new ItemStack();
        LivingEvent.LivingVisibilityEvent event = new LivingEvent.LivingVisibilityEvent(entity);
        // Within one event, the same stack and slot are read once. Another slot or another stack
        // is read again each time, giving 3 reads.
        StealthMemo.begin(event);
        Multimap kept = StealthMemo.modifiers(cloak, EquipmentSlot.CHEST, read);
        assertSame(kept, StealthMemo.modifiers(cloak, EquipmentSlot.CHEST, read));
        StealthMemo.modifiers(cloak, EquipmentSlot.HEAD, read);
        StealthMemo.modifiers(other, EquipmentSlot.CHEST, read);
        StealthMemo.end();
        assertEquals(3, reads.get());

        // After the event the memo is closed; the next tick forgets what was kept.
        StealthMemo.modifiers(other, EquipmentSlot.CHEST, read);
        // The call just above, made after end, read again and brought the count to 4. The next
        // tick begins with nothing kept, so the same pair is read again, giving 5.
        entity.tick++;
        StealthMemo.begin(event);
        StealthMemo.modifiers(other, EquipmentSlot.CHEST, read);
        StealthMemo.end();
        assertEquals(5, reads.get());

        // An entity without the memo slot, and the switch off, always read.
        StealthMemo.begin(new LivingEvent.LivingVisibilityEvent(new LivingEntity() {
        }));
        // An entity without Holder cannot keep a memo, so it reads, giving 6. With the switch off,
        // both identical calls read, giving 7 and 8. end runs in finally so no memo is left open
        // for later tests.
        StealthMemo.modifiers(cloak, EquipmentSlot.CHEST, read);
        StealthMemo.enabled = false;
        try {
            StealthMemo.begin(event);
            StealthMemo.modifiers(other, EquipmentSlot.CHEST, read);
            StealthMemo.modifiers(other, EquipmentSlot.CHEST, read);
        } finally {
            StealthMemo.enabled = true;
            StealthMemo.end();
        }
        assertEquals(8, reads.get());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    void modifiersAreComparedWhateverTheirOrder() {
        // describe turns a multimap into a list that compares equal whatever order the entries
        // were put in. It holds one element per modifier and is an empty list for null.
        Object speed = new Object(), armour = new Object();
        AttributeModifier quiet = new AttributeModifier(new UUID(0, 1), "quiet", 0.5, AttributeModifier.Operation.ADDITION);
        AttributeModifier dark = new AttributeModifier(new UUID(0, 2), "dark", 2, AttributeModifier.Operation.MULTIPLY_BASE);
        Multimap a = ArrayListMultimap.create(), b = ArrayListMultimap.create();
        a.put(speed, quiet);
        a.put(armour, dark);
        b.put(armour, dark);
        b.put(speed, quiet);
        assertEquals(StealthMemo.describe(a), StealthMemo.describe(b));
        assertEquals(2, StealthMemo.describe(a).size());
        assertEquals(List.of(), StealthMemo.describe(null));
    }
}
