// Stand-in for Minecraft's options: the menu background blur only.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> menuBackgroundBlurriness = new OptionInstance<>(5);

    public OptionInstance<Integer> menuBackgroundBlurriness() { return menuBackgroundBlurriness; }
}
