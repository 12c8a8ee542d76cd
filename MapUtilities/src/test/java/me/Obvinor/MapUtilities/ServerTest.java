package me.Obvinor.MapUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import standin.StandInServer;

// Starts the stand-in server on a folder, with the plug-in loaded from its built classes as the server loads a jar
// from plugins/, and the player joined
abstract class ServerTest {

    /**
     * Autoflushed and shared by every test, so a test reads it directly or through run, which
     * resets it.
     */
    static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    static StandInServer server;
    static File folder;

    static void start(File folder, String latestVersion) throws Exception {
        ServerTest.folder = folder;
        File version = new File(folder, "latest-version");
        Files.write(version.toPath(), latestVersion.getBytes());
        // Set before loadPlugin, which runs onEnable at once, so the plug-in can already see it
        // there.
        System.setProperty("maputilities.update-url", version.toURI().toString());
        server = new StandInServer(folder, new PrintStream(output, true));
        server.loadPlugin(new File("target/classes"));
        server.join();
    }

    // What the server printed for one console line
    static String run(String line) {
        // Drops earlier output, such as a join notice, so only this line's output comes back.
        output.reset();
        server.handle(line);
        return output.toString();
    }
}
