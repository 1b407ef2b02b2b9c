package bons.furious.patch.jei_deferral;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.common.util.RegistryUtil;
import mezz.jei.library.util.ResourceLocationUtil;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The grindstone disenchant recipes grouped: one recipe per enchantment and level, with every
 * supported item, enchanted at that level, as a top input and its grindstone result as an output.
 * Levels go up to the enchantment's maximum level, at most 10.
 */
public final class GrindstoneDisenchantGroups implements Deferral.Producer {

   public interface Result {

      /** the grindstone result for one top item and bottom item. */
      ItemStack grindstoneResult (ItemStack top, ItemStack bottom);
   }

   private final GrindstoneDisenchant.CanEnchant canEnchant;
   private final Result result;

   private final Registry<Enchantment> enchantmentRegistry;
   private final List<Enchantment> enchantments;
   private final List<Item> items;
   /** filled lazily, once per item over the whole run: 0 not yet answered, 1 enchantable, 2 not. */
   private final byte[] enchantable;

   private int enchantmentIndex = -1;
   private Enchantment enchantment;
   private ResourceLocation enchantmentId;
   private List<ItemStack> supportedItems;
   /** level 0 while the supported items are being collected. */
   private int itemIndex, level, supportedIndex;
   private List<ItemStack> topInputs, bottomInputs, outputs;

   public GrindstoneDisenchantGroups (GrindstoneDisenchant.CanEnchant canEnchant, Result result) {
      this.canEnchant = canEnchant;
      this.result = result;

      this.enchantmentRegistry = RegistryUtil.getRegistry(Registries.f_256762_);
      var itemRegistry = RegistryUtil.getRegistry(Registries.f_256913_);

      this.enchantments = enchantmentRegistry.m_123024_().toList();
      this.items = itemRegistry.m_123024_().toList();
      this.enchantable = new byte[items.size()];
   }

   @Override
   public Object next (long deadline) {
      int steps = 0;
      while (enchantment != null || nextEnchantment()) {
         // At level 0 the supported items are collected, one item per step. Levels 1 to the cap
         // each build one recipe, and past the cap the next enchantment is taken.
         if (level == 0) {
            /* the items that accept the current enchantment. */
            if (itemIndex < items.size()) {
               int item = itemIndex++;
               if (enchantable[item] == 0) {
                  enchantable[item] = new ItemStack(items.get(item)).m_41792_() ? (byte) 1 : (byte) 2;
               }
               if (enchantable[item] == 1) {
                  var candidate = new ItemStack(items.get(item));
                  if (canEnchant.test(candidate, enchantment, enchantmentId)) {
                     supportedItems.add(candidate);
                  }
               }
            } else {
               // Collection is done, so level 1 starts with the supported items in registry order.
               startLevel(1);
            }
         } else if (level <= Math.min(enchantment.m_6586_(), 10)) {
            /* one supported item per step; items with an empty result are left out. */
            if (supportedIndex < supportedItems.size()) {
               var top = supportedItems.get(supportedIndex++).m_41777_();
               top.m_41663_(enchantment, level);
               var out = result.grindstoneResult(top, ItemStack.f_41583_);
               if (!out.m_41619_()) {
                  topInputs.add(top);
                  bottomInputs.add(ItemStack.f_41583_);
                  outputs.add(out);
               }
               // The clock is checked after every supported item, since each one is enchanted and
               // given a grindstone result.
               if (System.nanoTime() >= deadline) {
                  return Deferral.PAUSE;
               }
               continue;
            }
            // Copied out before startLevel replaces the lists, so the recipe gets this level's
            // lists and the next call starts the next level.
            var built = level;
            var inputs = topInputs;
            var bottoms = bottomInputs;
            var outs = outputs;
            startLevel(level + 1);
            /* a level without any result gives no recipe. */
            if (!inputs.isEmpty()) {
               return new mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipe(
                  inputs, bottoms, outs, -1, -1, uid(enchantmentId, built));
            }
         } else {
            // On the next pass of the loop nextEnchantment picks the next enchantment.
            enchantment = null;
         }
         // Collection steps and level changes check the clock only every 64 steps.
         if ((++steps & 63) == 0 && System.nanoTime() >= deadline) {
            return Deferral.PAUSE;
         }
      }
      return Deferral.END;
   }

   /** starts the given level with empty input and output lists. */
   private void startLevel (int lv) {
      level = lv;
      supportedIndex = 0;
      topInputs = new ArrayList<>(supportedItems.size());
      bottomInputs = new ArrayList<>(supportedItems.size());
      outputs = new ArrayList<>(supportedItems.size());
   }

   private boolean nextEnchantment () {
      do {
         enchantmentIndex++;
         if (enchantmentIndex >= enchantments.size()) {
            // Pinned at the size, so later calls keep returning false.
            enchantmentIndex = enchantments.size();
            return false;
         }
         enchantment = enchantments.get(enchantmentIndex);
      } while (enchantment.m_6589_());     /* treasure-only enchantments are skipped */
      enchantmentId = enchantmentRegistry.m_7981_(enchantment);
      // Each enchantment gets a fresh list; the enchantable cache is kept across them.
      supportedItems = new ArrayList<>();
      itemIndex = 0;
      level = 0;
      return true;
   }

   /** the recipe id of an enchantment and level, null without an enchantment id. */
   static ResourceLocation uid (ResourceLocation enchantmentId, int level) {
      // For example, id foo:bar at level 2 gives the path grindstone.disenchantment.foo.bar.2,
      // before sanitizePath, under the minecraft namespace.
      if (enchantmentId == null) {
         return null;
      }
      var path = "grindstone.disenchantment.%s.%s.%s"
         .formatted(enchantmentId.m_135827_(), enchantmentId.m_135815_(), Integer.toString(level));
      return new ResourceLocation("minecraft", ResourceLocationUtil.sanitizePath(path));
   }
}
