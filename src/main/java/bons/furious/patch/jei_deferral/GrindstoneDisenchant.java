package bons.furious.patch.jei_deferral;

import java.util.List;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.common.util.RegistryUtil;
import mezz.jei.library.util.ResourceLocationUtil;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * jei_join_recipe_deferral: the grindstone disenchant recipes, one at a time. For every
 * enchantment that is not treasure-only and every enchantable item that accepts it, one recipe
 * per level up to the enchantment's maximum level, at most 10: the enchanted item on top, the
 * bottom empty.
 */
public final class GrindstoneDisenchant {

   /**
    * Asked only for items found enchantable.
    */
   public interface CanEnchant {
      boolean test (ItemStack stack, Enchantment enchantment, ResourceLocation enchantmentId);
   }

   public interface Builder {
      /** the recipe for the enchanted top item and the bottom item, or null to skip it. */
      IJeiGrindstoneRecipe build (ItemStack topItem, ItemStack bottomItem, ResourceLocation uid);
   }

   private final CanEnchant canEnchant;
   private final Builder builder;

   private final Registry<Enchantment> enchantmentRegistry;
   private final List<Enchantment> enchantments;
   private final List<Item> items;
   /** whether an item is enchantable, filled lazily: 0 not yet answered, 1 it is, 2 it is not. */
   private final byte[] enchantable;

   /**
    * Both start at -1; the first advance moves them to the first item of the first enchantment
    * that is not treasure-only.
    */
   private int enchantmentIndex = -1;
   private int itemIndex = -1;

   /** the current enchantment, null before the first and after the last. */
   private Enchantment enchantment;
   private ResourceLocation enchantmentId;
   /** the path the uid is built from: one computation per enchantment, not per recipe. */
   private String enchantmentPath;
   /** the item whose levels are being made, null between items. */
   private ItemStack stack;
   private int level;

   public GrindstoneDisenchant (CanEnchant canEnchant, Builder builder) {
      this.canEnchant = canEnchant;
      this.builder = builder;

      this.enchantmentRegistry = RegistryUtil.getRegistry(Registries.f_256762_);
      var itemRegistry = RegistryUtil.getRegistry(Registries.f_256913_);

      this.enchantments = enchantmentRegistry.m_123024_().toList();
      this.items = itemRegistry.m_123024_().toList();
      this.enchantable = new byte[items.size()];
   }

   /** the next recipe, PAUSE at the deadline, END when done. */
   Object next (long deadline) {
      // Counts only the items scanned in this call; a returned recipe resets it for the next call.
      int scanned = 0;
      while (true) {
         // A non-null stack means this item still has levels left, resuming where the last call
         // returned.
         if (stack != null) {
            // Levels run from 1 to the cap, at most 10. A cap of 3 gives levels 1, 2 and 3 for
            // each item.
            if (level <= Math.min(enchantment.m_6586_(), 10)) {
               // Post-increment, so the next call resumes at the following level.
               int lv = level++;
               var enchanted = stack.m_41777_();
               enchanted.m_41663_(enchantment, lv);

               var stackId = stack.m_41720_().m_5524_();
               var path = ("grindstone.disenchantment.%s.%s.%s")
                  .formatted(stackId, enchantmentPath, Integer.toString(lv));
               var location = new ResourceLocation("minecraft", ResourceLocationUtil.sanitizePath(path));

               var recipe = builder.build(enchanted, ItemStack.f_41583_, location);
               if (recipe != null) {
                  return recipe;
               }
               // A skipped level does not count towards the clock check.
               continue;
            }
            stack = null;
         }

         if (!advance()) {
            return Deferral.END;
         }
         int item = itemIndex;
         // Answered once per item for the whole run and shared by every enchantment.
         if (enchantable[item] == 0) {
            enchantable[item] = new ItemStack(items.get(item)).m_41792_() ? (byte) 1 : (byte) 2;
         }
         if (enchantable[item] == 1) {
            var top = new ItemStack(items.get(item));
            if (canEnchant.test(top, enchantment, enchantmentId)) {
               stack = top;
               level = 1;
            }
         }
         /* the clock is read only every 64 items. */
         if ((++scanned & 63) == 0 && System.nanoTime() >= deadline) {
            return Deferral.PAUSE;
         }
      }
   }

   /**
    * moves to the next item, or to the first item of the next enchantment that is not
    * treasure-only; false when there is none.
    */
   private boolean advance () {
      // With no items it returns END at once, without looking at any enchantment.
      if (items.isEmpty()) {
         return false;
      }
      // enchantment is null on the first call, so that call goes to the enchantment loop.
      if (enchantment != null && itemIndex + 1 < items.size()) {
         itemIndex++;
         return true;
      }
      while (true) {
         enchantmentIndex++;
         if (enchantmentIndex >= enchantments.size()) {
            enchantment = null;
            itemIndex = items.size();
            return false;
         }
         enchantment = enchantments.get(enchantmentIndex);
         if (!enchantment.m_6589_()) {
            break;
         }
      }
      enchantmentId = enchantmentRegistry.m_7981_(enchantment);
      enchantmentPath = enchantmentId != null ? enchantmentId.m_135815_() : null;
      itemIndex = 0;
      return true;
   }
}
