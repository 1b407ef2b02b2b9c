package bons.furious.patch.jei_deferral;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * jei_join_recipe_deferral: the anvil enchanted-book recipes and the grindstone recipes of a JEI
 * start are not built during the start but over the following frames, a time slice per frame on
 * the render thread, and added through JEI's own recipe manager.
 *
 * Later addRecipes calls of the same recipe type can be held back while a lane is running, and
 * are added after the lane's own recipes when it finishes.
 *
 * It is not thread-safe; the render thread reads and writes it.
 */
public final class Deferral {

   static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

   /** returned by a producer that reached the deadline before it made a recipe. */
   static final Object PAUSE = new Object();
   /** the end of a lane's recipes. */
   static final Object END = new Object();

   /** render-thread time per frame. */
   static final long SLICE_NANOS = 2_000_000;
   /** the most recipes handed to one addRecipes call. */
   private static final int MAX_BATCH = 256;

   /** set by arm, taken once each by the anvil and the grindstone build. */
   private static boolean armAnvil, armGrindstone;

   /**
    * Only read and written through snapshotting(); stop resets it to false together with both
    * arms.
    */
   private static boolean snapshotting;

   /**
    * onRenderTick compares PAUSE and END by identity, so a producer must return those very objects
    * to pause or end.
    */
   interface Producer {

      /**
       * the next recipe, PAUSE if the deadline was reached before one could be made, or END when
       * there are no more.
       */
      Object next (long deadline);
   }

   /**
    * One background job: a recipe type, the producer of its recipes and the manager they go to.
    * Only the first lane in lanes runs, and the others wait until it finishes.
    */
   private static final class Lane {

      final String name;
      final RecipeType<?> type;
      final Producer producer;
      /** where this lane's recipes go: the first recipe manager seen adding this type. */
      RecipeManagerInternal target;
      /** whether later addRecipes calls with this type are kept here in the meantime, and handed over at the end.*/
      boolean holding;
      /**
       * Recipes of other addRecipes calls taken by beforeAdd, in the order they arrived.
       */
      final List<Object> held = new ArrayList<>();
      /**
       * Counts what add handed over for this lane; finish subtracts the held recipes again.
       */
      int added;

      Lane (String name, RecipeType<?> type, Producer producer) {
         this.name = name;
         this.type = type;
         this.producer = producer;
      }
   }

   /**
    * Kept in run order; lanes.get(0) is the lane being worked on.
    */
   private static final List<Lane> lanes = new ArrayList<>();

   /** set around the addRecipes this class does itself, so beforeAdd does not stand it aside again.*/
   private static boolean ownAdd;
   /**
    * True from runtimeAvailable, when at least one lane is left, until the last lane finishes or
    * stop runs. onRenderTick does nothing while it is false.
    */
   private static boolean running;

   /** statistics of the current run, for the log. */
   private static long runningSince, workNanos, longestSliceNanos, cpuNanos;
   private static int frames;
   private static int slicesOver16, slicesOver50;
   private static int totalAdded;
   private static final java.lang.management.ThreadMXBean THREADS =
      java.lang.management.ManagementFactory.getThreadMXBean();

   /** the collection time of the collectors that pause, in milliseconds. */
   private static long gcPauseMillis () {
      // Collectors whose names contain "Concurrent" or "Cycles" are left out. A negative
      // collection time means it is not measured and counts as 0.
      long total = 0;
      for (var bean : java.lang.management.ManagementFactory.getGarbageCollectorMXBeans()) {
         var name = bean.getName();
         if (!name.contains("Concurrent") && !name.contains("Cycles")) {
            total += Math.max(0, bean.getCollectionTime());
         }
      }
      return total;
   }

   /**
    * Counts only runs whose lanes all finished; stopped runs are not counted.
    */
   private static int finishedRuns;

   private Deferral () {}

   public static final String JEI_1559 = "jei 15.59.0.212";

   /**
    * JEI is starting: drop any unfinished run and arm both builds. Off the render thread nothing is
    * armed and JEI builds the recipes itself.
    */
   public static void arm () {
      // The lanes of an earlier JEI start are dropped before they could mix with this start's
      // recipes.
      stop("JEI started again");
      // The arms stay false here, so takeAnvilArm and takeGrindstoneArm report false.
      if (!RenderSystem.isOnRenderThread()) {
         // Logged only the first time.
         if (!offThreadLogged) {
            offThreadLogged = true;
            LOGGER.info("Bons and Furious: jei_join_recipe_deferral steps aside: JEI is starting on thread "
               + "{}, not the render thread (Just Enough Threads?); JEI builds its anvil and grindstone recipes itself",
               Thread.currentThread().getName());
         }
         return;
      }
      // The listener is registered once and never removed; onRenderTick returns at once while no
      // run is going.
      if (!listening) {
         listening = true;
         MinecraftForge.EVENT_BUS.addListener(Deferral::onRenderTick);
      }
      armAnvil = true;
      armGrindstone = true;
   }

   /**
    * disarms both builds, and makes every lane that has its target hold the later recipes of its
    * type until it finishes.
    */
   public static void disarm () {
      armAnvil = false;
      armGrindstone = false;
      // A lane without a target has no manager to compare with yet, so it does not hold.
      for (var lane : lanes) {
         if (lane.target != null) {
            lane.holding = true;
         }
      }
   }

   /** whether the anvil build was armed; disarms it. */
   public static boolean takeAnvilArm () {
      // Reads and clears, so a second call returns false until arm runs again.
      var armed = armAnvil;
      armAnvil = false;
      return armed;
   }

   /** whether the grindstone build was armed; disarms it. */
   @SuppressWarnings("BooleanMethodIsAlwaysInverted")
   public static boolean takeGrindstoneArm () {
      var armed = armGrindstone;
      armGrindstone = false;
      return armed;
   }

   private static boolean offThreadLogged;

   private static boolean listening;

   public static boolean snapshotting () {
      return snapshotting;
   }

   public static void snapshotting (boolean value) {
      snapshotting = value;
   }

   /** the anvil enchanted-book recipes, added in the background. */
   public static void scheduleAnvil (java.util.stream.Stream<IJeiAnvilRecipe> recipes, int count) {
      // The stream is pulled lazily through its iterator, one recipe per producer call. count is
      // only logged.
      lanes.add(new Lane("anvil enchanted-book", RecipeTypes.ANVIL, fromIterator(recipes.iterator())));
      LOGGER.info("Bons and Furious: JEI deferral: {} anvil repair recipes registered with JEI's start; the"
         + " anvil enchanted-book recipes follow in the background ({} ms per frame)", count, SLICE_NANOS / 1_000_000);
   }

   /** the built grindstone recipes, then the disenchant recipes, added in the background. */
   public static void scheduleGrindstone (Iterator<IJeiGrindstoneRecipe> built, GrindstoneDisenchant disenchant) {
      // The disenchant recipes start only once the built iterator is used up.
      lanes.add(new Lane("grindstone", RecipeTypes.GRINDSTONE, concat(fromIterator(built), disenchant::next)));
      LOGGER.info("Bons and Furious: JEI deferral: the grindstone recipes follow in the background ({} ms per frame)",
         SLICE_NANOS / 1_000_000);
   }

   /** the built grindstone recipes, then the grouped disenchant recipes, added in the background. */
   public static void scheduleGrindstone (Iterator<IJeiGrindstoneRecipe> built, GrindstoneDisenchantGroups disenchant) {
      lanes.add(new Lane("grindstone", RecipeTypes.GRINDSTONE, concat(fromIterator(built), disenchant)));
      LOGGER.info("Bons and Furious: JEI deferral: the grindstone recipes follow in the background ({} ms per frame)",
         SLICE_NANOS / 1_000_000);
   }

   /** a lazy flat map: the recipes of one stack are built only when the ones before them are used up. */
   public static java.util.stream.Stream<IJeiAnvilRecipe> oneAtATime (Iterator<ItemStack> stacks,
         Function<ItemStack, java.util.stream.Stream<IJeiAnvilRecipe>> forOne) {
      return java.util.stream.StreamSupport.stream(
         java.util.Spliterators.spliteratorUnknownSize(new Iterator<IJeiAnvilRecipe>() {
            private Iterator<IJeiAnvilRecipe> current = Collections.emptyIterator();

            @Override
            public boolean hasNext () {
               // This loops because forOne may give a null or empty stream for a stack; such
               // stacks are passed over.
               while (!current.hasNext()) {
                  if (!stacks.hasNext()) {
                     return false;
                  }
                  var next = forOne.apply(stacks.next());
                  current = next == null ? Collections.emptyIterator() : next.iterator();
               }
               return true;
            }

            @Override
            public IJeiAnvilRecipe next () {
               if (!hasNext()) {
                  throw new java.util.NoSuchElementException();
               }
               return current.next();
            }
         }, java.util.Spliterator.ORDERED), false);
   }

   /** an iterator pulled one element per call. */
   private static Producer fromIterator (Iterator<?> it) {
      // Never returns PAUSE, so onRenderTick checks the deadline only between calls.
      return deadline -> it.hasNext() ? it.next() : END;
   }

   /**
    * Runs a, then b; once a returns END it is not called again. A PAUSE from a is passed on
    * without switching.
    */
   private static Producer concat (Producer a, Producer b) {
      return new Producer() {
         private boolean inFirst = true;

         @Override
         public Object next (long deadline) {
            if (inFirst) {
               var next = a.next(deadline);
               if (next != END) {
                  return next;
               }
               inFirst = false;
            }
            return b.next(deadline);
         }
      };
   }


   /**
    * called before a recipe manager adds recipes: return true to take the list, false to let it
    * through as it was.
    */
   public static boolean beforeAdd (mezz.jei.library.recipes.RecipeManagerInternal target, RecipeType<?> type, List<?> recipes) {
      // The lists this class hands over itself go straight through; otherwise finish would hold
      // its own held recipes again.
      if (ownAdd) {
         return false;
      }
      for (var lane : lanes) {
         if (!lane.type.equals(type)) {
            continue;
         }
         /* the first manager seen with this type becomes the lane's target. */
         if (lane.target == null) {
            // This first call itself is let through untouched.
            lane.target = target;
            return false;
         }
         // Only calls to the lane's own target are held; another manager with the same type is let
         // through.
         if (lane.holding && target == lane.target) {
            /* added after the lane's own recipes when it finishes. */
            lane.held.addAll(recipes);
            return true;
         }
         // Only the first lane with a matching type is looked at.
         return false;
      }
      return false;
   }

   static void runtimeAvailable () {
      // A lane whose type was never added has nowhere to send its recipes, so it is dropped with a
      // warning.
      lanes.removeIf(lane -> {
         if (lane.target == null) {
            LOGGER.warn("Bons and Furious: JEI deferral: no {} registration was seen; those recipes are not added", lane.name);
            return true;
         }
         return false;
      });
      if (lanes.isEmpty()) {
         return;
      }
      // The statistics are reset here and not in stop, so addedLastRun still reports the last run
      // after it ends.
      running = true;
      runningSince = System.nanoTime();
      workNanos = 0;
      longestSliceNanos = 0;
      cpuNanos = 0;
      frames = 0;
      slicesOver16 = slicesOver50 = 0;
      totalAdded = 0;
   }


   static void runtimeUnavailable () {
      stop("JEI stopped");
   }

   private static void stop (String why) {
      // Logs only when work was cut short; the lanes are cleared either way.
      if (running && !lanes.isEmpty()) {
         LOGGER.info("Bons and Furious: JEI deferral: background job stopped with {} lane(s) unfinished ({})", lanes.size(), why);
      }
      lanes.clear();
      running = false;
      armAnvil = armGrindstone = snapshotting = false;     /* not kept armed for a build that is not coming */
   }


   @SuppressWarnings("unchecked")
   private static void add (Lane lane, List<?> recipes) {
      // The finally resets ownAdd even when addRecipes throws, so a failure does not leave
      // beforeAdd letting every call through.
      ownAdd = true;
      try {
         lane.target.addRecipes((RecipeType<Object>) lane.type, (List<Object>) recipes);
      } finally {
         ownAdd = false;
      }
      // The counts rise only after addRecipes returned normally.
      lane.added += recipes.size();
      totalAdded += recipes.size();
   }


   /** adds the held recipes after the lane's own ones and logs the lane's count. */
   private static void finish (Lane lane) {
      // holding is cleared first, so recipes of this type added from now on go straight to the
      // manager.
      lane.holding = false;
      int held = lane.held.size();
      if (held > 0) {
         // A copy is handed over and held is cleared before add, so the manager never gets the
         // list this lane keeps.
         var chunk = new ArrayList<>(lane.held);
         lane.held.clear();
         add(lane, chunk);
         lane.added -= held;     /* the other plugins' recipes are theirs, not this lane's */
      }
      LOGGER.info("Bons and Furious: JEI deferral: added {} {} recipes{}", lane.added, lane.name,
         held > 0 ? ", then " + held + " held " + lane.type.getUid() + " recipes of other plugins in their original order" : "");
   }


   static void onRenderTick (TickEvent.RenderTickEvent event) {
      // Runs only in the END phase, one slice per frame.
      if (event.phase != TickEvent.Phase.END || !running) {
         return;
      }

      long sliceStart = System.nanoTime();
      // For example, a slice starting at t ends at t + 2 000 000 ns. Recipes are pulled until the
      // clock reaches that point or the producer pauses or ends.
      long sliceEnd = sliceStart + SLICE_NANOS;
      long cpuAtStart = THREADS.getCurrentThreadCpuTime();
      long gcAtStart = gcPauseMillis();
      int addedAtStart = totalAdded;

      /* one producer call may run past the end of the slice. */
      Lane timed = null;
      try {
         while (!lanes.isEmpty()) {
            var lane = lanes.get(0);
            timed = lane;
            var batch = new ArrayList<>();
            // If the slice is already used up, the inner loop does not run and PAUSE stops the
            // outer loop.
            Object unit = PAUSE;
            while (System.nanoTime() < sliceEnd) {
               unit = lane.producer.next(sliceEnd);
               if (unit == END || unit == PAUSE) {
                  break;
               }
               batch.add(unit);
               // Flushed at 256, so 600 recipes in one slice reach the manager as 256, 256 and 88.
               if (batch.size() == MAX_BATCH) {
                  add(lane, batch);
                  batch = new ArrayList<>();
               }
            }
            if (!batch.isEmpty()) {
               add(lane, batch);
            }
            // PAUSE means the slice is over; next frame the lane resumes where its producer
            // stopped.
            if (unit != END) {
               break;
            }
            // A lane that ends early in the slice lets the next lane use the rest of the same
            // slice.
            finish(lane);
            lanes.remove(0);
         }
      } catch (RuntimeException | LinkageError ex) {
         /* a failing lane is dropped rather than crashing the render tick. */
         if (timed != null) {
            LOGGER.error("Bons and Furious: JEI deferral: the {} recipes failed after {}; the rest of them are not shown", timed.name, timed.added, ex);
            try {
               finish(timed);   /* other plugins' held recipes arrive all the same */
            } catch (RuntimeException | LinkageError ex2) {
               LOGGER.error("Bons and Furious: JEI deferral: could not add the held recipes of other plugins", ex2);
            }
            lanes.remove(timed);
         }
      }
      // This includes any failed lane and the adding of held recipes.
      long sliceNanos = System.nanoTime() - sliceStart;
      workNanos += sliceNanos;
      /* negative when the JVM does not measure thread CPU time. */
      long cpuAtEnd = THREADS.getCurrentThreadCpuTime();
      if (cpuAtStart >= 0 && cpuAtEnd >= 0) {
         cpuNanos += cpuAtEnd - cpuAtStart;
      }
      frames++;
      longestSliceNanos = Math.max(longestSliceNanos, sliceNanos);
      // Slices over 16 ms and over 50 ms are only counted; slices over 50 ms are also logged one
      // by one, with the GC pause time since the slice started.
      if (sliceNanos > 16_000_000) {
         slicesOver16++;
         long gcMillis = gcPauseMillis() - gcAtStart;
         if (sliceNanos > 50_000_000) {
            slicesOver50++;
            LOGGER.info("Bons and Furious: JEI deferral: long slice {} ms ({}, {} recipes in it, {} ms of it GC pauses)",
               String.format(Locale.ROOT, "%.1f", sliceNanos / 1e6), timed != null ? timed.name : "-",
               totalAdded - addedAtStart, gcMillis);
         }
      }

      // busy() is already false here, and running false keeps later ticks from doing any work.
      if (lanes.isEmpty()) {
         running = false;
         finishedRuns++;
         LOGGER.info("Bons and Furious: JEI deferral: done, {} recipes in {} s ({} ms of render-thread work,"
            + " {} ms of it CPU, over {} frames, longest slice {} ms, {} slices over 16 ms, {} over 50 ms);"
            + " nothing runs per frame from here on",
            totalAdded, String.format(Locale.ROOT, "%.1f", (System.nanoTime() - runningSince) / 1e9),
            workNanos / 1_000_000, cpuNanos / 1_000_000, frames,
            String.format(Locale.ROOT, "%.1f", longestSliceNanos / 1e6), slicesOver16, slicesOver50);
      }
   }

   /**
    * Also true before runtimeAvailable starts the run.
    */
   public static boolean busy () {
      return !lanes.isEmpty();
   }

   public static int finishedRuns () {
      return finishedRuns;
   }

   /** how many recipes the current or last run added. */
   public static int addedLastRun () {
      // Reset only when a new run starts.
      return totalAdded;
   }
}
