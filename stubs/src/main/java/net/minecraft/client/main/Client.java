// Part of the stand-in launcher, loaded by MixinClassLoader: constructs the mod as NeoForge would, then plays the
// commands read one a line, running one tick after each and printing the screen as text.
//   join <folder> | connect <folder> [op] | leave | pause | esc | key <name> | click <label> | click <x> <y>
//   select <n> | open <n> | type <n> <text> | tick [n] | /<command>
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class Client {
    private final Minecraft minecraft;
    private final PrintStream out;

    private Client(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    public static void play(String modClass, Path gameDir, BufferedReader in, PrintStream out) throws Exception {
        Files.createDirectories(gameDir.resolve("saves"));
        FMLPaths.loadAbsolutePaths(gameDir);
        Class<?> mod = Class.forName(modClass, true, Client.class.getClassLoader());
        Language.getInstance().load(Client.class.getClassLoader(), "minecraft");
        Language.getInstance().load(Client.class.getClassLoader(), mod.getAnnotation(Mod.class).value());
        Client client = new Client(new Minecraft(gameDir.toFile(), out), out);

        IEventBus modBus = new EventBus();
        Constructor<?> constructor = mod.getConstructors()[0];
        List<Object> args = new ArrayList<>();
        for (Class<?> type : constructor.getParameterTypes()) args.add(type == Dist.class ? Dist.CLIENT : modBus);
        constructor.newInstance(args.toArray());
        modBus.post(new RegisterPayloadHandlersEvent());
        RegisterKeyMappingsEvent keys = modBus.post(new RegisterKeyMappingsEvent());
        for (KeyMapping.Category category : keys.categories) out.println("[key category] " + category.id());
        for (KeyMapping key : keys.mappings) out.println("[key] " + key.getName());
        modBus.post(new FMLClientSetupEvent());

        client.minecraft.setScreen(null);
        client.tick();
        client.printScreen();
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            out.println("> " + line);
            try {
                client.command(line.trim().split("\\s+", 3), gameDir);
            } catch (IllegalArgumentException | IndexOutOfBoundsException | UncheckedIOException e) {
                out.println("[error] " + e.getMessage());
            }
            client.tick();
            client.printScreen();
        }
    }

    private void tick() throws InterruptedException {
        Thread.sleep(50);
        minecraft.tick();
    }

    private void command(String[] words, Path gameDir) throws Exception {
        if (words[0].startsWith("/")) {
            if (minecraft.player == null) throw new IllegalArgumentException("No world is joined");
            minecraft.player.connection.sendCommand(String.join(" ", words).substring(1));
            return;
        }
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> minecraft.createWorldOpenFlows().openWorld(arg, () -> minecraft.setScreen(new TitleScreen()));
            case "connect" -> minecraft.joinServer(new MinecraftServer(gameDir.resolve("saves").resolve(arg)),
                    words.length > 2 && words[2].equals("op") ? 4 : 0);
            case "leave" -> minecraft.disconnectWithSavingScreen();
            case "pause" -> { if (minecraft.level != null) minecraft.setScreen(new PauseScreen(true)); }
            case "esc" -> { if (minecraft.screen != null) minecraft.screen.onClose(); }
            case "key" -> { if (!KeyMapping.click(arg)) out.println("[error] no key mapping " + arg); }
            case "click" -> click(String.join(" ", words).substring(6));
            case "select", "open" -> {
                ObjectSelectionList.Entry<?> entry = (ObjectSelectionList.Entry<?>) find(ObjectSelectionList.class, 0).children().get(Integer.parseInt(arg));
                MouseButtonEvent event = mouse(entry.getX() + entry.getWidth() / 2, entry.getY() + entry.getHeight() / 2);
                entry.mouseClicked(event, false);
                if (words[0].equals("open")) entry.mouseClicked(event, true);
            }
            case "type" -> find(EditBox.class, Integer.parseInt(arg)).setValue(words.length > 2 ? words[2] : "");
            case "tick" -> {
                for (int i = 1; i < (arg.isEmpty() ? 1 : Integer.parseInt(arg)); i++) tick();
            }
            default -> out.println("[error] unknown command " + words[0]);
        }
    }

    private void click(String target) {
        if (minecraft.screen == null) throw new IllegalArgumentException("No screen is open");
        String[] point = target.split(" ");
        if (point.length == 2 && point[0].matches("\\d+") && point[1].matches("\\d+")) {
            minecraft.screen.mouseClicked(mouse(Integer.parseInt(point[0]), Integer.parseInt(point[1])), false);
            return;
        }
        for (GuiEventListener child : minecraft.screen.children()) {
            if (child instanceof Button button && button.active && button.getMessage().getString().equals(target)) {
                button.mouseClicked(mouse(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2), false);
                return;
            }
        }
        out.println("[error] no active button " + target);
    }

    private static MouseButtonEvent mouse(int x, int y) { return new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0)); }

    private <T> T find(Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        if (minecraft.screen != null) {
            for (GuiEventListener child : minecraft.screen.children()) if (type.isInstance(child)) found.add(type.cast(child));
        }
        if (index >= found.size()) throw new IllegalArgumentException("No " + type.getSimpleName() + " " + index + " on this screen");
        return found.get(index);
    }

    private void printScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            out.println(minecraft.player == null ? "== no screen ==" : "== in game: "
                    + minecraft.player.connection.server.getWorldPath(LevelResource.ROOT).normalize().getFileName() + " ==");
            return;
        }
        out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\" ==");
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0f);
        for (String line : graphics.drawn) out.println("  " + line);
        int edit = 0;
        for (GuiEventListener child : screen.children()) {
            if (child instanceof EditBox box) {
                out.println("  edit " + edit++ + " \"" + box.getValue() + "\" @" + box.getX() + "," + box.getY());
            } else if (child instanceof AbstractWidget widget && !(child instanceof ObjectSelectionList)) {
                out.println("  button [" + widget.getMessage().getString() + "] @" + widget.getX() + "," + widget.getY()
                        + (widget.active ? "" : " off") + (widget.getTooltip() == null ? "" : " tooltip \"" + widget.getTooltip().message().getString() + "\""));
            } else if (child instanceof ObjectSelectionList<?> list) {
                printEntries(list);
            }
        }
    }

    private void printEntries(ObjectSelectionList<?> list) {
        for (int i = 0; i < list.children().size(); i++) {
            ObjectSelectionList.Entry<?> entry = list.children().get(i);
            GuiGraphics graphics = new GuiGraphics();
            entry.renderContent(graphics, -1, -1, false, 0f);
            out.println("  entry " + i + (entry == list.getSelected() ? " * " : " ") + String.join(" | ", graphics.drawn));
        }
    }
}
