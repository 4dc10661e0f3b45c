// Stand-in for Minecraft's MutableComponent (not the real class).
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    /** The text; a translation's %s and %n$s take the arguments, as the game formats them. */
    @Override
    public String getString() {
        if (key == null) return literal;
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] plain = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length()) {
                char d = pattern.charAt(i + 1);
                if (d == '%') {
                    out.append('%');
                    i++;
                    continue;
                }
                if (d == 's') {
                    // An argument index past the end gives empty text here; Minecraft instead
                    // shows the whole translated pattern unformatted.
                    out.append(next < plain.length ? plain[next++] : "");
                    i++;
                    continue;
                }
                int dollar = pattern.indexOf("$s", i);
                if (Character.isDigit(d) && dollar > 0) {
                    int index = Integer.parseInt(pattern.substring(i + 1, dollar)) - 1;
                    out.append(index >= 0 && index < plain.length ? plain[index] : "");
                    i = dollar + 1;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(m.literal, literal)
                && java.util.Objects.equals(m.key, key) && Arrays.equals(m.args, args);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(literal, key, Arrays.hashCode(args)); }

    @Override
    public String toString() { return getString(); }
}
