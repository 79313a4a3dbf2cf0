/*
 * One block of content drawn by GameCanvas. It is wrapped text (type 2), a filled bar with text
 * (0), a centred label that changes colour when focused (1), or a boxed field shown plain (3) or
 * masked (4). wrapText splits lines[0] and sets the height from the canvas row height, and draw
 * then paints at top minus the scroll offset. value stays -1 unless it is set, and it serves as
 * the focus and lookup key.
 */
package app.wap;

import javax.microedition.lcdui.Graphics;

final class TextItem {
    int value;
    byte type;
    /**
     * Y position in content coordinates, set by layoutItems or showDialog.
     */
    int top;
    int height;
    /**
     * Holds up to 100 entries, and a null entry ends the text. For types 3 and 4, lines[0] is the
     * raw text and lines[1] is its mask.
     */
    String[] lines;
    private final GameCanvas canvas;
    
    protected TextItem(final GameCanvas canvas, final byte type, final String s) {
        this.canvas = canvas;
        this.value = -1;
        this.lines = new String[100];
        this.type = type;
        this.lines[0] = s;
    }
    
    /**
     * scroll is the scroll offset, so top - scroll is the screen y. Type 2 lowers the offset by
     * one row per line to step each line down.
     */
    protected final void draw(final Graphics graphics, final int x, int scroll, final int width, final boolean focused) {
        switch (this.type) {
            case 2: {
                for (int i = 0; i < this.lines.length && this.lines[i] != null; ++i) {
                    GameCanvas.drawOutlinedText(graphics, this.lines[i], x, this.top - scroll + 2, 0, 0, 16777215, true);
                    scroll -= this.canvas.metrics[8];
                }
                return;
            }
            case 0: {
                graphics.setColor(192, 0, 0);
                // Types 0 and 1 fill one pixel in from the top and bottom of their height, leaving
                // a 1-px gap between stacked items.
                graphics.fillRect(x, this.top - scroll + 1, width, this.height - 2);
                graphics.setColor(16777215);
                graphics.drawString(this.lines[0], x, this.top - scroll + 2, 0);
                return;
            }
            case 1: {
                graphics.setColor(focused ? 16312377 : 12500670);
                graphics.fillRect(x, this.top - scroll + 1, width, this.height - 2);
                graphics.setColor(0);
                graphics.drawString(this.lines[0], x + (width >> 1), this.top - scroll + 2, Graphics.HCENTER | Graphics.TOP);
                return;
            }
            case 3:
            case 4: {
                if (focused) {
                    graphics.setColor(16312377);
                }
                else {
                    graphics.setColor(16777215);
                }
                // The field box spans the full height and gets a black border.
                graphics.fillRect(x, this.top - scroll, width, this.height);
                graphics.setColor(0);
                graphics.drawRect(x, this.top - scroll, width, this.height);
                graphics.setColor(0);
                if (this.type == 4) {
                    graphics.drawString(this.lines[1], x + 2, this.top - scroll + 2, 0);
                    return;
                }
                graphics.drawString(this.lines[0], x + 2, this.top - scroll + 2, 0);
            }
            default: {}
        }
    }
    
    protected final int wrapText(final int maxWidth) {
        // Fields never wrap: they keep lines[0], refresh the mask and take exactly one row.
        if (this.type == 3 || this.type == 4) {
            this.lines[1] = GameCanvas.maskText(this.lines[0]);
            return this.height = this.canvas.metrics[8];
        }
        // The text is saved before all 100 slots are cleared, because the wrapped lines overwrite
        // lines[0].
        final String s = this.lines[0];
        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = null;
        }
        int lineCount = 0;
        int lineWidth = 0;
        final int length = s.length();
        final char[] chars = s.toCharArray();
        final StringBuffer sb = new StringBuffer();
        for (int j = 0; j < length; ++j) {
            final char c = chars[j];
            // A newline always closes the current line, so two newlines in a row give an empty
            // line.
            if (c == '\n') {
                lineWidth = 0;
                this.lines[lineCount++] = sb.toString();
                sb.setLength(0);
            }
            else {
                final int charWidth = this.canvas.font.charWidth(c);
                // Breaks before the character that would exceed maxWidth. Example: 30 and 8 px
                // characters split "abcdefg" into "abc", "def", "g".
                if ((lineWidth += charWidth) > maxWidth) {
                    lineWidth = charWidth;
                    this.lines[lineCount++] = sb.toString();
                    sb.setLength(0);
                    sb.append(c);
                }
                else {
                    sb.append(c);
                }
            }
        }
        // Flushes the last partial line; a trailing newline adds no empty line after it.
        if (sb.length() > 0) {
            this.lines[lineCount++] = sb.toString();
            sb.setLength(0);
        }
        // Empty text still gets one empty line and one row of height.
        if (lineCount == 0) {
            lineCount = 1;
            this.lines[0] = "";
        }
        return this.height = lineCount * this.canvas.metrics[8];
    }
}
