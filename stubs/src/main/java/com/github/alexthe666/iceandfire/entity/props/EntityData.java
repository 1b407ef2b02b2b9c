// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.props.EntityData, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity.props;

public class EntityData {
}
