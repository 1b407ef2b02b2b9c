// Stand-in for Domestication Innovation's com.github.alexthe668.domesticationinnovation.server.entity.ModifedToBeTameable, written from this mod's calls.
package com.github.alexthe668.domesticationinnovation.server.entity;

public interface ModifedToBeTameable {
}
