package com.bk.bkups;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips world folders into backups and unzips backups into world folders.
 */
public class ZipUtils {

    /**
     * Zips every file of {@code source}, but {@code session.lock}, with paths relative to it.
     *
     * @param level    the deflate level, 0 to 9.
     * @param progress receives the percentage done, 0 to 100; may be {@code null}.
     */
    public static void zipFolder(Path source, Path zip, int level, IntConsumer progress) throws IOException {
        // The file list is built before the zip is opened, so a zip written inside the source
        // folder is not added to itself.
        List<Path> files;
        try (Stream<Path> walk = Files.walk(source)) {
            files = walk.filter(Files::isRegularFile)
                    .filter(p -> !p.getFileName().toString().equals("session.lock"))
                    .toList();
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.setLevel(level);
            for (int i = 0; i < files.size(); i++) {
                Path file = files.get(i);
                // Entry names are relative to source, so the zip has no top folder. Zip paths use
                // '/', so Windows separators are replaced.
                out.putNextEntry(new ZipEntry(source.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, out);
                out.closeEntry();
                // Progress counts files, not bytes: two files report 50, then 100. An empty folder
                // reports nothing and never divides by zero.
                if (progress != null) progress.accept((i + 1) * 100 / files.size());
            }
        }
    }

    public static void unzip(Path zip, Path dir) throws IOException {
        unzip(zip, dir, null);
    }

    /**
     * Unzips {@code zip} into {@code dir}; an entry that would land outside it stops the unzip.
     *
     * @param progress receives the percentage done, 0 to 100; may be {@code null}.
     */
    public static void unzip(Path zip, Path dir, IntConsumer progress) throws IOException {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            int total = file.size();
            int done = 0;
            // The root is normalized so that startsWith compares it with the normalized targets
            // below.
            Path root = dir.normalize();
            for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                Path target = root.resolve(entry.getName()).normalize();
                // An entry such as "../x" normalizes outside the root. This throws before it is
                // written, but the entries already written stay on disk.
                if (!target.startsWith(root)) throw new IOException("Entry outside the world folder: " + entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Zips need not hold entries for their folders, so each file makes its own
                    // parent.
                    Files.createDirectories(target.getParent());
                    try (InputStream in = file.getInputStream(entry)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Directory entries count toward the total too. An empty zip never enters the
                // loop, so a total of zero is never divided by.
                if (progress != null) progress.accept(++done * 100 / total);
            }
        }
    }

    /**
     * Lifts the world up when {@code dir} holds only one folder and that folder holds
     * {@code level.dat}, as the zips of vanilla's "Make Backup" do.
     */
    public static void fixWorldFolderStructure(Path dir) throws IOException {
        List<Path> children;
        try (Stream<Path> list = Files.list(dir)) {
            children = list.toList();
        }
        // An empty folder, two or more children, or a single child without level.dat leaves the
        // folder as it is.
        if (children.size() != 1 || !Files.isRegularFile(children.get(0).resolve("level.dat"))) return;
        Path inner = children.get(0);
        try (Stream<Path> list = Files.list(inner)) {
            // Moves do not replace, and the folder holds only inner. So a child with the same name
            // as inner clashes with it and throws.
            for (Path p : list.toList()) Files.move(p, dir.resolve(p.getFileName()));
        }
        // Inner is empty by now, so the delete does not fail for lack of emptiness.
        Files.delete(inner);
    }
}
