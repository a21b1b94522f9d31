// Stand-in for Minecraft's translatable contents: the key's lang text with %s and %n$s filled from the arguments.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    public String getKey() { return key; }

    @Override public String text() {
        Matcher m = ARG.matcher(Language.getInstance().getOrDefault(key));
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value = "%";
            if (!m.group(2).equals("%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index past the arguments gives an empty string in this stub, unlike
                // Minecraft, which treats it as a format error.
                Object arg = i < args.length ? args[i] : "";
                value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }
}
