/* Stand-in for the Bukkit API, used to build and try MapUtilities here; a real server provides the real one. */
package org.bukkit.util;

import java.util.Collection;

public class StringUtil {

    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String original : originals) {
            // No null checks, unlike Bukkit's, which rejects null arguments.
            if (original.regionMatches(true, 0, token, 0, token.length())) {
                collection.add(original);
            }
        }
        return collection;
    }
}
