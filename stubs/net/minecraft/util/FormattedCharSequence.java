// Stand-in for Minecraft's FormattedCharSequence (not the real interface): here one line of plain text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
