/*
 * Copies a world folder tree into an open ZipOutputStream, which the caller closes, renaming its
 * top folder to the map name and skipping each uid.dat or session.lock at any depth.
 */
package me.Obvinor.MapUtilities.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilities {

    // Writes the world's folder under the map's name, without the files a server keeps for the running world only
    public static void zipFile(File fileToZip, String fileName, ZipOutputStream zipOut, String worldName, String mapName) throws IOException {
        if (fileToZip.getName().equals("uid.dat") || fileToZip.getName().equals("session.lock")) {
            return;
        }
        // fileName must begin with worldName: for world "world", map "saved" and fileName
        // "world/region/r.0.0.mca", the entry is "saved/region/r.0.0.mca".
        String entryName = mapName + fileName.substring(worldName.length());
        if (fileToZip.isDirectory()) {
            zipOut.putNextEntry(new ZipEntry(entryName + "/"));
            zipOut.closeEntry();
            File[] children = fileToZip.listFiles();
            // A null listing, from a folder that can't be read, leaves that folder empty in the
            // zip.
            if (children != null) {
                for (File childFile : children) {
                    zipFile(childFile, fileName + "/" + childFile.getName(), zipOut, worldName, mapName);
                }
            }
            return;
        }
        zipOut.putNextEntry(new ZipEntry(entryName));
        Files.copy(fileToZip.toPath(), zipOut);
        zipOut.closeEntry();
    }
}
