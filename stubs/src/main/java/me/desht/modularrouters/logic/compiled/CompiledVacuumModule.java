// Stand-in for Modular Routers' me.desht.modularrouters.logic.compiled.CompiledVacuumModule, written from this mod's calls.
package me.desht.modularrouters.logic.compiled;

public class CompiledVacuumModule {
}
