/*
 * Splits text into display lines. The break character ends a line, and otherwise characters are
 * added until the next one would exceed maxWidth.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 文本折行：遇到换行符强制换行，否则按字宽逐字折行
 */
public final class TextWrapper {

    public static String[] wrap(String text, Font font, int maxWidth, char lineBreak) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Consecutive break characters produce empty lines, so blank lines are kept.
            if (c == lineBreak) {
                lines.addElement(line.toString());
                line.setLength(0);
                width = 0;
                continue;
            }
            int w = font.charWidth(c);
            // The length check puts a single character wider than maxWidth on its own line rather
            // than emitting an empty line.
            if (width + w > maxWidth && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                width = 0;
            }
            line.append(c);
            width += w;
        }
        // A trailing break adds no extra empty line, and empty text gives an empty array.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
