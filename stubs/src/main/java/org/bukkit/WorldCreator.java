/* Stand-in for the Bukkit API, used to build and try MapUtilities here; a real server provides the real one. */
package org.bukkit;

import standin.StandInServer;

public class WorldCreator {

    private final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public World createWorld() {
        return ((StandInServer) Bukkit.getServer()).loadWorld(name);
    }
}
