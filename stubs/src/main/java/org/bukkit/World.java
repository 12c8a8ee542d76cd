/* Stand-in for the Bukkit API, used to build and try MapUtilities here; a real server provides the real one. */
package org.bukkit;

import java.io.File;

public interface World {

    String getName();

    void save();

    File getWorldFolder();

    int getHighestBlockYAt(Location location);
}
