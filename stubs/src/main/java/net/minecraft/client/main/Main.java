// Stand-in for Minecraft's client launcher. Arguments: the @Mod class and the game directory (default run/).
// It loads the mod and this stand-in through a class loader that applies the mod's mixins, then reads
// commands from standard input, one a line (see Client), and prints the screen after each.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Path;

public class Main {
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 1 ? args[1] : "run");
        run(args[0], gameDir, new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    public static void run(String modClass, Path gameDir, BufferedReader in, PrintStream out) throws Exception {
        URL classes = Main.class.getProtectionDomain().getCodeSource().getLocation();
        try (MixinClassLoader loader = new MixinClassLoader(classes, Main.class.getClassLoader())) {
            loader.loadClass("net.minecraft.client.main.Client")
                    .getMethod("play", String.class, Path.class, BufferedReader.class, PrintStream.class)
                    .invoke(null, modClass, gameDir, in, out);
        }
    }
}
