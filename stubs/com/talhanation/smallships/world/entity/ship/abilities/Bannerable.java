// Stand-in for Small Ships' com.talhanation.smallships.world.entity.ship.abilities.Bannerable: a ship that can fly a banner.
package com.talhanation.smallships.world.entity.ship.abilities;

public interface Bannerable {
}
