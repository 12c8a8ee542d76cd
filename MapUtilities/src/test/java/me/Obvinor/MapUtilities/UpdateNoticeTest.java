/*
 * Starts a server whose latest-version file says 2.0 and checks that the update notice reaches the
 * joined operator only after a delay, and stops reaching the player once op is removed.
 */
package me.Obvinor.MapUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateNoticeTest extends ServerTest {

    @BeforeAll
    static void start(@TempDir File folder) throws Exception {
        start(folder, "2.0");
    }

    @Test
    void anOperatorIsToldASecondAfterJoiningAndAPlayerWithoutMapUpdatesIsNot() throws Exception {
        // Nothing is printed at join time, so the notice must come later from a scheduled task.
        assertEquals("", output.toString());
        Thread.sleep(1500);
        String notice = output.toString();
        assertTrue(notice.contains("Update available!") && notice.contains("Download it here:")
                && notice.contains("https://www.spigotmc.org/resources/97278/"));
        run("deop");
        server.join();
        Thread.sleep(1500);
        assertEquals("", output.toString());
    }
}
