/*
 * Full-screen MIDP canvas that draws the game's screens and turns key and touch input into bit
 * flags. paint picks a layout from owner.state. States 1 and 2 draw a tiled loading screen with an
 * animated row of 8 icons. Other states draw top and bottom 24-pixel bars, a clipped column of
 * TextItems, and optional list, dialog, spinner and scroll-arrow overlays. Items are added with
 * addText or addTypedItem, then layoutItems stacks them and sets the scroll metrics; layoutItems,
 * showList and showDialog read the screen size that the last paint stored. Key events OR flags
 * into heldKeys, pressedKeys and releasedKeys, which callers test with isKeyHeld and isKeyPressed.
 */
package app.wap;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    final Font font;
    /**
     * Shared layout table. Entries 0 to 5 are the values resetLayout restores: 2 and 3 are the
     * soft-key text and outline colours, and 4 and 5 are the title's. Entries 6 and 7 are the
     * screen width and height from the last paint, 8 is the row height, 9 the scroll offset, 10
     * the total item height and 11 the visible height between the bars.
     */
    int[] metrics;
    /**
     * flags[0] swaps the soft keys, both in key mapping and in which label goes on which side.
     * flags[1] is set by markLoaded and stops the overlay image being drawn. flags[2] is set by
     * resetLayout and centres the spinner. flags[3] turns the spinner on.
     */
    boolean[] flags;
    /**
     * Fixed at 20 slots, filled in order by addItem; itemCount must stay below 20 or addItem
     * throws ArrayIndexOutOfBoundsException.
     */
    TextItem[] items;
    int itemCount;
    /**
     * Index into items chosen by layoutItems; that item is drawn highlighted and read by
     * getFocusedItemValue.
     */
    int focusIndex;
    private String leftSoftKey;
    private String rightSoftKey;
    /**
     * Five loading-screen images filled by loadIcons; paint's states 1 and 2 read slots 0 to 4.
     */
    private Image[] iconImages;
    private Image[] commonImages;
    private GameEngine owner;
    /**
     * Drawn centred on the screen until markLoaded sets flags[1].
     */
    protected Image overlayImage;
    boolean listOpen;
    private String[] listItems;
    private TextItem dialogItem;
    boolean dialogOpen;
    /**
     * True when getGameAction(-6) reported DOWN; key -6 then maps to the down flag instead of a
     * soft-key flag.
     */
    private boolean compactKeys;
    /**
     * Flags of keys now down: set on press, cleared on release.
     */
    private long heldKeys;
    /**
     * Flags of every key pressed since the last clearKeys; a release does not clear them, so a
     * short tap still shows up.
     */
    long pressedKeys;
    /**
     * Flags of every key released since the last clearKeys.
     */
    long releasedKeys;
    /**
     * Eight points about 10 px from the centre, in 45-degree steps; drawSpinner doubles them.
     */
    private int[][] spinOffsets;
    /**
     * One colour per spoke, so 5 of the 8 positions are lit in each frame.
     */
    private int[] spinColors;
    /**
     * Position of the first spoke, 0 to 7; it advances on each drawSpinner call.
     */
    private int spinPhase;
    /**
     * Which of the 8 loading icons is highlighted in state 1, 0 to 7.
     */
    private int iconFrame;
    /**
     * The list shows listItems from index listStart to listStart + listLength - 1.
     */
    int listStart;
    int listLength;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    /**
     * First visible row, as an absolute index into listItems; showList starts it at listStart.
     */
    int listScrollTop;
    /**
     * Absolute index of the highlighted row.
     */
    int listSelected;
    /**
     * At most 5, set by showList.
     */
    int listVisibleRows;
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Colour and half-width for each of the ten rows of the arrow drawn by drawArrow; the widths
     * taper from 8 to 2.
     */
    private final int[] spinnerShades;
    private final int[] spinnerWidths;
    /**
     * Alternates between 0 and 2 across paints, bobbing the scroll arrows by 2 px.
     */
    private int animFrame;

    /**
     * Turns on full-screen mode and loads the two bar images at once; the loading-screen icons
     * wait for loadIcons.
     */
    public GameCanvas(final GameEngine owner, final boolean swapSoftKeys) {
        // The font's height plus 2 becomes the row height in metrics[8].
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Entries 6, 7 and 9 to 11 start at 0 and are filled by paint and layoutItems.
        this.metrics = new int[] { 0, 15395562, 16777215, 12582912, 16777215, 10027008, 0, 0, this.font.getHeight() + 2, 0, 0, 0 };
        this.flags = new boolean[] { false, false, false, false };
        this.items = new TextItem[20];
        this.iconImages = new Image[5];
        this.commonImages = new Image[2];
        this.spinOffsets = new int[][] { { 10, 0 }, { 7, 7 }, { 0, 10 }, { -7, 7 }, { -10, 0 }, { -7, -7 }, { 0, -10 }, { 7, -7 } };
        this.spinColors = new int[] { 3411974, 6692620, 9973522, 12991767, 15419419 };
        this.spinPhase = 0;
        this.iconFrame = 0;
        this.listStart = 0;
        this.listLength = 0;
        this.listX = 0;
        this.listY = 0;
        this.listWidth = 0;
        this.listHeight = 0;
        this.listScrollTop = 0;
        this.listSelected = 0;
        this.listVisibleRows = 0;
        this.dialogX = 0;
        this.dialogY = 0;
        this.dialogWidth = 0;
        this.dialogHeight = 0;
        this.spinnerShades = new int[] { 4732943, 16777043, 16771436, 16765788, 16761440, 16761440, 16428365, 16428365, 11828539, 0 };
        this.spinnerWidths = new int[] { 7, 8, 8, 8, 7, 6, 5, 4, 3, 2 };
        this.animFrame = 0;
        this.flags[0] = swapSoftKeys;
        this.owner = owner;
        this.setFullScreenMode(true);
        // The probe is wrapped because getGameAction throws IllegalArgumentException for a code
        // the device does not know; compactKeys then stays false.
        try {
            if (this.getGameAction(-6) == DOWN) {
                this.compactKeys = true;
            }
        }
        catch (Exception ex) {}
        this.loadCommonImages();
    }
    
    /**
     * Loads the resources "/ig000" + index + ".z" into slots 0 to 4; a missing resource leaves its
     * slot null, and paint then stops on it and drops the frame.
     */
    protected final void loadIcons() {
        for (int i = 0; i < this.iconImages.length; ++i) {
            try {
                this.iconImages[i] = Image.createImage("/ig000" + i + ".z");
            }
            catch (IOException ex) {}
        }
    }
    
    /**
     * Nulls the array itself, not just its entries, so a later loadIcons would throw
     * NullPointerException. System.gc then asks the VM to reclaim the images.
     */
    protected final void releaseIcons() {
        for (int i = 0; i < this.iconImages.length; ++i) {
            this.iconImages[i] = null;
        }
        this.iconImages = null;
        System.gc();
    }
    
    /**
     * Loads "/com00000" + index for the top bar used in states 16 to 26; a missing one stays null.
     */
    private void loadCommonImages() {
        for (int i = 0; i < this.commonImages.length; ++i) {
            try {
                this.commonImages[i] = Image.createImage("/com00000" + i);
            }
            catch (IOException ex) {}
        }
    }
    
    /**
     * Maps a key code to a one-bit flag. The explicit codes are checked first, and any other code
     * falls back to its game action. An unknown key gives 0, which leaves the key state unchanged.
     * Example: -21 gives 524288, or 1048576 when flags[0] swaps the soft keys; -7 gives the
     * opposite pair.
     */
    private int keyToFlag(final int keyCode) {
        switch (keyCode) {
            case KEY_STAR: {
                return 2048;
            }
            case KEY_POUND: {
                return 4096;
            }
            // With compactKeys set, -6 counts as a down press, matching what getGameAction
            // reported in the constructor.
            case -6: {
                if (this.compactKeys) {
                    return 16384;
                }
                if (this.flags[0]) {
                    return 1048576;
                }
                return 524288;
            }
            // Digits '0' to '9' map to consecutive bits, 2 through 1024.
            case KEY_NUM0: {
                return 2;
            }
            case KEY_NUM1: {
                return 4;
            }
            case KEY_NUM2: {
                return 8;
            }
            case KEY_NUM3: {
                return 16;
            }
            case KEY_NUM4: {
                return 32;
            }
            case KEY_NUM5: {
                return 64;
            }
            case KEY_NUM6: {
                return 128;
            }
            case KEY_NUM7: {
                return 256;
            }
            case KEY_NUM8: {
                return 512;
            }
            case KEY_NUM9: {
                return 1024;
            }
            // -21 and 21 share the soft-key flag that -6 gets; -22, -7 and 22 get the other one.
            case -21:
            case 21: {
                if (this.flags[0]) {
                    return 1048576;
                }
                return 524288;
            }
            case -22:
            case -7:
            case 22: {
                if (this.flags[0]) {
                    return 524288;
                }
                return 1048576;
            }
            case -8:
            case -11: {
                return 262144;
            }
            default: {
                switch (super.getGameAction(keyCode)) {
                    case RIGHT: {
                        return 65536;
                    }
                    case DOWN: {
                        return 16384;
                    }
                    case FIRE: {
                        return 131072;
                    }
                    case LEFT: {
                        return 32768;
                    }
                    case UP: {
                        return 8192;
                    }
                    default: {
                        return 0;
                    }
                }
            }
        }
    }
    
    /**
     * A touch in the bottom 24-px bar stands in for a key press. The 30-px ends act as keys -21
     * and -22, and the 16 px either side of centre act as '8' and '2'. Example at width 240: x
     * from 105 to 119 sends '8' and 121 to 135 sends '2', while x = 120, or any point between the
     * zones, does nothing. Touches above the bar are ignored.
     */
    protected final void pointerPressed(final int x, final int y) {
        final int width = getWidth();
        if (y > getHeight() - 24) {
            if (x > 0 && x < 30) {
                this.keyPressed(-21);
                return;
            }
            if (x > width - 30 && x < width) {
                this.keyPressed(-22);
                return;
            }
            if (x > (width >> 1) - 16 && x < width >> 1) {
                this.keyPressed(KEY_NUM8);
                return;
            }
            if (x > width >> 1 && x < (width >> 1) + 16) {
                this.keyPressed(KEY_NUM2);
            }
        }
    }
    
    /**
     * Clears all key state, including keys still held on the keypad, so a touch press lasts until
     * the finger lifts.
     */
    protected final void pointerReleased(final int x, final int y) {
        this.clearKeys();
    }
    
    /**
     * An unmapped key gives flag 0, so neither set changes.
     */
    protected final void keyPressed(final int keyCode) {
        final int flag = this.keyToFlag(keyCode);
        this.heldKeys |= flag;
        this.pressedKeys |= flag;
    }
    
    protected final void keyReleased(final int keyCode) {
        final int flag = this.keyToFlag(keyCode);
        this.heldKeys &= ~flag;
        this.releasedKeys |= flag;
    }
    
    protected final boolean isKeyHeld(final int flag) {
        return (this.heldKeys & flag) != 0L;
    }
    
    /**
     * True if the key went down at any point since the last clearKeys, even if it is up again.
     */
    protected final boolean isKeyPressed(final int flag) {
        return (this.pressedKeys & flag) != 0L;
    }
    
    private void clearKeys() {
        this.releasedKeys = this.heldKeys = this.pressedKeys = 0L;
    }
    
    /**
     * Clearing on hide and show keeps a key that was released while another screen was current
     * from staying held.
     */
    protected final void hideNotify() {
        this.clearKeys();
    }
    
    protected final void showNotify() {
        this.clearKeys();
    }
    
    /**
     * Draws five spokes in spinColors, with spoke i at position (spinPhase + i) mod 8 of
     * spinOffsets. Each offset is scaled by 20/10, and each line starts a quarter of the way out.
     * Example: offset (7, 7) becomes (14, 14), so the line runs from (x + 3, y + 3) to (x + 14, y
     * + 14). Each call moves spinPhase one step, wrapping at 8, so repeated paints rotate the
     * spokes.
     */
    private void drawSpinner(final Graphics graphics, final int x, final int y) {
        for (int i = 0; i < this.spinColors.length; ++i) {
            graphics.setColor(this.spinColors[i]);
            final int[] offset = this.spinOffsets[(this.spinPhase + i) % this.spinOffsets.length];
            final int dx = offset[0] * 20 / 10;
            final int dy = offset[1] * 20 / 10;
            graphics.drawLine(x + (dx >> 2), y + (dy >> 2), x + dx, y + dy);
        }
        if (++this.spinPhase == this.spinOffsets.length) {
            this.spinPhase = 0;
        }
    }
    
    /**
     * Stores the screen size in metrics[6] and metrics[7] on every call; the layout methods read
     * it later.
     */
    protected final void paint(final Graphics graphics) {
        this.metrics[6] = getWidth();
        this.metrics[7] = getHeight();
        // Any Throwable ends the frame quietly, and whatever was already drawn stays on screen.
        try {
            graphics.setFont(this.font);
            // Loading screen for states 1 and 2.
            if (this.owner.state == 1 || this.owner.state == 2) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, this.metrics[6], this.metrics[7]);
                graphics.drawImage(this.iconImages[4], 0, 0, 0);
                final int n = this.metrics[7];
                int i = 0;
                // Top of the tiled band: above the bottom image, the icon row and one text row.
                // Each tile column restarts from this height.
                int n2 = this.metrics[7] - this.iconImages[3].getHeight() - this.iconImages[1].getHeight() - this.metrics[8];
                graphics.setColor(0);
                graphics.fillRect(0, n2, this.metrics[6], 1);
                // Tiles iconImages[0] column by column, left to right, down to the bottom edge.
                while (i < this.metrics[6]) {
                    while (n2 < this.metrics[7]) {
                        graphics.drawImage(this.iconImages[0], i, n2, 0);
                        n2 += this.iconImages[0].getHeight();
                    }
                    n2 = this.metrics[7] - this.iconImages[3].getHeight() - this.iconImages[1].getHeight() - this.metrics[8];
                    i += this.iconImages[0].getWidth();
                }
                // Left edge that centres 8 icons of iconImages[2]'s width. Operator precedence
                // makes this (width - 8 * w) >> 1, so 16-px icons on a 176-px screen start at 24.
                // The loop steps by iconImages[1]'s width, so the two images need the same width
                // to stay centred.
                int width = this.metrics[6] - 8 * this.iconImages[2].getWidth() >> 1;
                graphics.drawImage(this.iconImages[3], this.metrics[6] >> 1, n, Graphics.HCENTER | Graphics.BOTTOM);
                int n3 = n - this.iconImages[3].getHeight();
                for (int j = 0; j < 8; ++j) {
                    // In state 1 the icon at iconFrame uses image 1 and the rest use image 2;
                    // state 2 draws all eight as image 2.
                    graphics.drawImage(this.iconImages[(this.owner.state == 1 && j == this.iconFrame) ? 1 : 2], width, n3, Graphics.LEFT | Graphics.BOTTOM);
                    width += this.iconImages[1].getWidth();
                }
                // The message's baseline sits just above the icon row.
                final int n4 = n3 - this.iconImages[1].getHeight();
                graphics.setColor(16777215);
                if (this.owner.state == 1) {
                    // State 1 draws one fixed message; state 2 draws another, plus the soft-key
                    // labels.
                    graphics.drawString("\u6e38\u620f\u521d\u59cb\u5316...", this.metrics[6] >> 1, n4, Graphics.HCENTER | Graphics.BOTTOM);
                }
                else {
                    graphics.drawString("\u8054\u7f51\u5931\u8d25\u8bf7\u91cd\u8bd5", this.metrics[6] >> 1, n4, Graphics.HCENTER | Graphics.BOTTOM);
                    // The left-side label is rightSoftKey when flags[0] is set.
                    if ((this.flags[0] ? this.rightSoftKey : this.leftSoftKey) != null) {
                        drawOutlinedText(graphics, this.flags[0] ? this.rightSoftKey : this.leftSoftKey, 2, this.metrics[7] - 2, Graphics.LEFT | Graphics.BOTTOM, this.metrics[2], this.metrics[3], false);
                    }
                    if ((this.flags[0] ? this.leftSoftKey : this.rightSoftKey) != null) {
                        drawOutlinedText(graphics, this.flags[0] ? this.leftSoftKey : this.rightSoftKey, this.metrics[6] - 2, this.metrics[7] - 2, Graphics.RIGHT | Graphics.BOTTOM, this.metrics[2], this.metrics[3], false);
                    }
                }
                // Advancing on each paint walks the highlight along the row, wrapping after 8.
                if (++this.iconFrame == 8) {
                    this.iconFrame = 0;
                }
            }
            else {
                graphics.setColor(234, 234, 234);
                graphics.fillRect(0, 0, this.metrics[6], this.metrics[7]);
                // States 16 to 26 get a white bar with the two common images at its ends, in place
                // of the plain bar and the title.
                if (this.owner.state >= 16 && this.owner.state <= 26) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.metrics[6], 24);
                    graphics.drawImage(this.commonImages[0], this.metrics[6], 12, Graphics.RIGHT | Graphics.VCENTER);
                    graphics.drawImage(this.commonImages[1], 0, 12, Graphics.LEFT | Graphics.VCENTER);
                }
                else {
                    graphics.setColor(192, 0, 0);
                    graphics.fillRect(0, 0, this.metrics[6], 24);
                }
                graphics.setColor(153, 0, 0);
                graphics.fillRect(0, this.metrics[7] - 24, this.metrics[6], 24);
                // Until markLoaded runs, the overlay image is shown centred; with no overlay image
                // set, resetLayout reapplies the default colours on every frame.
                if (!this.flags[1]) {
                    if (this.overlayImage != null) {
                        graphics.drawImage(this.overlayImage, this.metrics[6] >> 1, this.metrics[7] >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else {
                        this.resetLayout(true);
                    }
                }
                // Outside states 16 to 26, the bare spinner is centred once resetLayout has set
                // flags[2]; otherwise it sits 20 px above the bottom edge, inside the bottom bar.
                if (this.flags[3] && (this.owner.state < 16 || this.owner.state > 26)) {
                    if (this.flags[2]) {
                        this.drawSpinner(graphics, this.metrics[6] >> 1, this.metrics[7] >> 1);
                    }
                    else {
                        this.drawSpinner(graphics, this.metrics[6] >> 1, this.metrics[7] - 20);
                    }
                }
                // The title comes from string 10, with its bottom at y = 22 inside the top bar.
                if ((this.owner.state < 16 || this.owner.state > 26) && GameEngine.getString(10) != null) {
                    drawOutlinedText(graphics, GameEngine.getString(10), this.metrics[6] >> 1, 22, Graphics.HCENTER | Graphics.BOTTOM, this.metrics[4], this.metrics[5], false);
                }
                if ((this.flags[0] ? this.rightSoftKey : this.leftSoftKey) != null) {
                    drawOutlinedText(graphics, this.flags[0] ? this.rightSoftKey : this.leftSoftKey, 2, this.metrics[7] - 2, Graphics.LEFT | Graphics.BOTTOM, this.metrics[2], this.metrics[3], false);
                }
                if ((this.flags[0] ? this.leftSoftKey : this.rightSoftKey) != null) {
                    drawOutlinedText(graphics, this.flags[0] ? this.leftSoftKey : this.rightSoftKey, this.metrics[6] - 2, this.metrics[7] - 2, Graphics.RIGHT | Graphics.BOTTOM, this.metrics[2], this.metrics[3], false);
                }
                // Clipping to the band between the bars, metrics[11] high, keeps scrolled items
                // off the bars. The clip is reset afterwards so the overlays can cover the whole
                // screen.
                graphics.setClip(0, 24, this.metrics[6], this.metrics[11]);
                for (int k = 0; k < this.itemCount; ++k) {
                    // Each item is drawn at its layout top minus the scroll offset in metrics[9].
                    this.items[k].draw(graphics, 0, this.metrics[9], this.metrics[6] - 2, k == this.focusIndex);
                }
                graphics.setClip(0, 0, this.metrics[6], this.metrics[7]);
                // Row l shows listItems[listScrollTop + l], 5 px below the box top. listHeight
                // adds 10 px to the rows, leaving 5 px above and below; the scroll triangles sit
                // in the bottom 5 px.
                if (this.listOpen) {
                    graphics.setColor(16777215);
                    graphics.fillRect(this.listX, this.listY, this.listWidth, this.listHeight);
                    graphics.setColor(12582912);
                    graphics.drawRect(this.listX, this.listY, this.listWidth, this.listHeight);
                    for (int l = 0; l < this.listVisibleRows; ++l) {
                        if (l + this.listScrollTop == this.listSelected) {
                            graphics.setColor(16312377);
                            graphics.fillRect(this.listX + 1, this.listY + 5 + l * this.metrics[8], this.listWidth - 2, this.metrics[8]);
                        }
                        graphics.setColor(0);
                        graphics.drawString(this.listItems[l + this.listScrollTop], this.listX + (this.listWidth >> 1), this.listY + 5 + l * this.metrics[8], Graphics.HCENTER | Graphics.TOP);
                    }
                    // An up triangle 5 px left of the screen centre shows when rows are hidden
                    // above, and a down triangle 5 px right shows when rows remain below. They are
                    // placed from the screen centre, which matches the box only because showList
                    // centres the box.
                    if (this.listScrollTop > this.listStart) {
                        graphics.setColor(12582912);
                        final int n5 = (this.metrics[6] >> 1) - 5;
                        final int n6 = this.listY + this.listHeight - 4;
                        graphics.fillRect(n5, n6, 1, 1);
                        graphics.fillRect(n5 - 1, n6 + 1, 3, 1);
                        graphics.fillRect(n5 - 2, n6 + 2, 5, 1);
                    }
                    if (this.listScrollTop + this.listVisibleRows < this.listStart + this.listLength) {
                        graphics.setColor(12582912);
                        final int n7 = (this.metrics[6] >> 1) + 5;
                        final int n8 = this.listY + this.listHeight - 4;
                        graphics.fillRect(n7 - 2, n8, 5, 1);
                        graphics.fillRect(n7 - 1, n8 + 1, 3, 1);
                        graphics.fillRect(n7, n8 + 2, 1, 1);
                    }
                }
                // showDialog set the item's top to dialogY + 5, so a scroll of 0 places the text 5
                // px inside the box.
                if (this.dialogOpen) {
                    graphics.setColor(16777215);
                    graphics.fillRect(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight);
                    graphics.setColor(12582912);
                    graphics.drawRect(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight);
                    this.dialogItem.draw(graphics, this.dialogX + 5, 0, this.dialogWidth, false);
                }
                // In states 16 to 26 the spinner gets its own 60-px box, drawn over everything
                // else.
                if (this.flags[3] && this.owner.state >= 16 && this.owner.state <= 26) {
                    graphics.setColor(16777215);
                    graphics.fillRect((this.metrics[6] >> 1) - 30, (this.metrics[7] >> 1) - 30, 60, 60);
                    graphics.setColor(12582912);
                    graphics.drawRect((this.metrics[6] >> 1) - 30, (this.metrics[7] >> 1) - 30, 60, 60);
                    this.drawSpinner(graphics, this.metrics[6] >> 1, this.metrics[7] >> 1);
                }
                // An arrow shows when content lies above the band (metrics[9] > 0) or below it;
                // states 16 to 26 always show both.
                if ((this.owner.state >= 16 && this.owner.state <= 26) || this.metrics[9] > 0) {
                    this.drawArrow(graphics, true);
                }
                if ((this.owner.state >= 16 && this.owner.state <= 26) || this.metrics[9] + this.metrics[11] < this.metrics[10]) {
                    this.drawArrow(graphics, false);
                }
                // Short-circuit evaluation keeps animFrame still while a dialog or the spinner is
                // up. Otherwise it goes 0, 2, 0, because 4 exceeds 3 and resets.
                if (!this.dialogOpen && !this.flags[3] && (this.animFrame += 2) > 3) {
                    this.animFrame = 0;
                }
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Sizes and centres the list using the screen size from the last paint. The width is the
     * widest entry plus 10, capped at the screen width minus 10, and at most 5 rows show at once.
     * Example: a row height of 14 with 7 entries gives 5 visible rows and listHeight 5 * 14 + 10 =
     * 80. The selection and scroll both start at listStart, and listItems must hold every index in
     * the range.
     */
    protected final void showList(final String[] listItems, final int listStart, final int listLength) {
        this.listItems = listItems;
        this.listStart = listStart;
        this.listLength = listLength;
        int n = 0;
        for (int i = this.listStart; i < this.listStart + this.listLength; ++i) {
            final int n2;
            if ((n2 = this.font.stringWidth(this.listItems[i]) + 10) > n) {
                n = n2;
            }
        }
        if (n > this.metrics[6] - 10) {
            n = this.metrics[6] - 10;
        }
        this.listWidth = n;
        if (this.listLength > 5) {
            this.listVisibleRows = 5;
        }
        else {
            this.listVisibleRows = this.listLength;
        }
        this.listScrollTop = this.listStart;
        this.listHeight = this.listVisibleRows * this.metrics[8] + 10;
        this.listOpen = true;
        this.listSelected = this.listStart;
        this.listX = this.metrics[6] - this.listWidth >> 1;
        this.listY = this.metrics[7] - this.listHeight >> 1;
    }
    
    /**
     * Wraps the text to the screen width minus 20. The box is the width of the first wrapped line
     * plus 10, and the wrapped height plus 10. Example: a 176-px screen wraps at 156, and a 150-px
     * first line gives dialogWidth 160 and dialogX 8. dialogY is (metrics[11] - dialogHeight) >>
     * 1, so layoutItems must have run first.
     */
    protected final void showDialog(String text) {
        this.dialogOpen = true;
        this.dialogItem = new TextItem(this, (byte)2, text);
        this.dialogItem.wrapText(this.metrics[6] - 20);
        this.dialogWidth = this.font.stringWidth(this.dialogItem.lines[0]) + 10;
        this.dialogHeight = this.dialogItem.height + 10;
        this.dialogX = this.metrics[6] - this.dialogWidth >> 1;
        this.dialogY = this.metrics[11] - this.dialogHeight >> 1;
        this.dialogItem.top = this.dialogY + 5;
    }
    
    protected final void hideDialog() {
        this.dialogOpen = false;
        this.dialogItem = null;
    }
    
    protected final void setOverlayImage(final Image overlayImage) {
        this.overlayImage = overlayImage;
    }
    
    private void addItem(final TextItem textItem) {
        this.items[this.itemCount++] = textItem;
    }
    
    /**
     * Plain text keeps value -1, so layoutItems never gives it focus.
     */
    protected final void addText(final String text) {
        this.addItem(new TextItem(this, (byte)2, text));
    }
    
    /**
     * A positive value makes the item focusable. The value is also the key that getItemText and
     * the text-entry listener match on.
     */
    protected final void addTypedItem(final byte type, final String text, final int value) {
        final TextItem textItem = new TextItem(this, type, text);
        textItem.value = value;
        this.addItem(textItem);
    }
    
    /**
     * Stacks the items downward from y = 24, each at the running total, and gives each its wrapped
     * height. Focus goes to the first item with a positive value whose top is above the bottom
     * bar, or to index 0 if there is none. Example: a screen height of 208 gives metrics[11] =
     * 160. A 3-line text at row height 14, followed by a field, gives tops 24 and 66 and
     * metrics[10] = 56.
     */
    protected final void layoutItems() {
        int top = 24;
        boolean focused = false;
        this.focusIndex = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i].top = top;
            if (!focused && this.items[i].value > 0 && top < this.metrics[7] - 24) {
                this.focusIndex = i;
                focused = true;
            }
            top += this.items[i].wrapText(this.getWidth() - 2);
        }
        this.metrics[9] = 0;
        this.metrics[10] = top - 24;
        this.metrics[11] = this.metrics[7] - 24 - 24;
    }
    
    /**
     * Stops the overlay image being drawn and restores the default colours; through flags[2] this
     * also centres the spinner.
     */
    protected final void markLoaded() {
        this.flags[1] = true;
        this.resetLayout(true);
    }
    
    /**
     * Writes back the values the constructor put in metrics[0] to metrics[5], and sets flags[2].
     */
    private void resetLayout(final boolean b) {
        this.flags[2] = true;
        this.metrics[0] = 0;
        this.metrics[1] = 15395562;
        this.metrics[2] = 16777215;
        this.metrics[3] = 12582912;
        this.metrics[4] = 16777215;
        this.metrics[5] = 10027008;
    }
    
    /**
     * Draws a 10-row arrow in the bottom bar, each row outlined in black. With up false it points
     * down at centre-10. With up true it points up at centre+10, and its widest row is at the
     * bottom.
     */
    private final void drawArrow(final Graphics graphics, final boolean up) {
        // Down arrow: row i is at n + i with half-width spinnerWidths[i], so it narrows going
        // down, and animFrame shifts it 0 or 2 px lower. Each row's black line is one pixel wider
        // on each side than its coloured line, which gives the outline.
        if (!up) {
            final int n = this.metrics[7] - 24 + 2 + this.animFrame;
            final int n2 = (this.metrics[6] >> 1) - 20 + 10;
            for (int i = 0; i < this.spinnerShades.length; ++i) {
                graphics.setColor(0);
                graphics.drawLine(n2 - this.spinnerWidths[i], n + i, n2 + this.spinnerWidths[i], n + i);
                graphics.setColor(this.spinnerShades[i]);
                graphics.drawLine(n2 - this.spinnerWidths[i] + 1, n + i, n2 + this.spinnerWidths[i] - 1, n + i);
            }
            return;
        }
        // With T as the bottom bar's top, the up arrow's rows span T + 8 - animFrame to T + 17 -
        // animFrame, so animFrame lifts it while the down arrow drops.
        final int n3 = this.metrics[7] - 24 + 15 + 2 - this.animFrame;
        final int n4 = (this.metrics[6] >> 1) + 10;
        for (int j = this.spinnerShades.length - 1; j >= 0; --j) {
            graphics.setColor(0);
            graphics.drawLine(n4 - this.spinnerWidths[j], n3 - j, n4 + this.spinnerWidths[j], n3 - j);
            graphics.setColor(this.spinnerShades[j]);
            graphics.drawLine(n4 - this.spinnerWidths[j] + 1, n3 - j, n4 + this.spinnerWidths[j] - 1, n3 - j);
        }
    }
    
    /**
     * With shadow set, the text gets a single shadow at (+1, +1). Otherwise it is drawn in all 8
     * neighbouring positions in outlineColor, then once in color.
     */
    static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color, final int outlineColor, final boolean shadow) {
        int[][] array;
        if (shadow) {
            array = new int[][] { { 1, 1 } };
        }
        else {
            array = new int[][] { { -1, -1 }, { -1, 0 }, { -1, 1 }, { 0, -1 }, { 0, 1 }, { 1, -1 }, { 1, 0 }, { 1, 1 } };
        }
        // The outline is drawn first, so the final pass in color lands on top.
        graphics.setColor(outlineColor);
        for (int i = 0; i < array.length; ++i) {
            graphics.drawString(text, x + array[i][0], y + array[i][1], anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }
    
    /**
     * -1 clears a label, so paint skips it; any other id is looked up with GameEngine.getString
     * now rather than at paint time.
     */
    protected final void setSoftKeyTexts(final int left, final int right) {
        if (left != -1) {
            this.leftSoftKey = GameEngine.getString(left);
        }
        else {
            this.leftSoftKey = null;
        }
        if (right != -1) {
            this.rightSoftKey = GameEngine.getString(right);
        }
        else {
            this.rightSoftKey = null;
        }
    }
    
    /**
     * Returns items[focusIndex].value. When no item qualifies, focus is 0, so this can return -1
     * from plain text. It needs at least one item, because items[0] is otherwise null.
     */
    protected final int getFocusedItemValue() {
        return this.items[this.focusIndex].value;
    }
    
    /**
     * Gives one '*' per character, so an empty text gives an empty mask.
     */
    static String maskText(final String text) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            sb.append('*');
        }
        return sb.toString();
    }
    
    /**
     * Returns lines[0] of the first item whose value matches, or "" when none does. For fields
     * this is the whole typed text; for wrapped text it is only the first line.
     */
    protected final String getItemText(final int value) {
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.items[i].value == value) {
                return this.items[i].lines[0];
            }
        }
        return "";
    }
}
