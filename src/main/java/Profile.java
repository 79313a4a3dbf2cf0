/*
 * Builds a record by reading a fixed sequence of fields from a DataInputStream. The order is: a
 * version short, two UTF strings, four stat shorts, three interleaved skill id/level pairs, six
 * shorts with one of them discarded, a flags short, four UTF labels, seven menu flags, and a
 * closing short. The menu flags are compressed into a list of the one-based positions whose flag
 * equals 1. Any short or malformed stream throws IOException from the constructor.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Profile {
     short version;
    String name;
    String title;
     short type;
     short hp;
     short mp;
     short attack;
     short defense;
    private short slotCount;
    short[] skillIds;
    short[] skillLevels;
     short gold;
     short exp;
     short level;
     short rank;
     short stage;
     short flags;
    String[] labels;
    short[] menuItems;
     short trailer;

    public Profile(final DataInputStream dataInputStream) throws IOException {
        // The skill arrays are sized from slotCount before any reads, so exactly three id/level
        // pairs are consumed.
        this.slotCount = 3;
        this.skillIds = new short[this.slotCount];
        this.skillLevels = new short[this.slotCount];
        this.labels = new String[4];
        this.version = dataInputStream.readShort();
        this.name = dataInputStream.readUTF();
        this.title = dataInputStream.readUTF();
        this.type = dataInputStream.readShort();
        System.out.println(new StringBuffer().append("类型").append(this.type).toString());
        this.hp = dataInputStream.readShort();
        this.mp = dataInputStream.readShort();
        this.attack = dataInputStream.readShort();
        this.defense = dataInputStream.readShort();
        // Each pair is stored as an id followed by its level, not as all ids first and then all
        // levels.
        for (int i = 0; i < this.skillIds.length; ++i) {
            this.skillIds[i] = dataInputStream.readShort();
            this.skillLevels[i] = dataInputStream.readShort();
        }
        this.gold = dataInputStream.readShort();
        this.exp = dataInputStream.readShort();
        this.level = dataInputStream.readShort();
        this.rank = dataInputStream.readShort();
        this.stage = dataInputStream.readShort();
        // This short is read only to advance the stream, so that flags and the labels line up with
        // their bytes.
        dataInputStream.readShort();
        this.flags = dataInputStream.readShort();
        for (int j = 0; j < this.labels.length; ++j) {
            this.labels[j] = dataInputStream.readUTF();
        }
        // Seven menu flags; each entry equal to 1 enables menu item (index + 1)
        final short[] menuFlags = new short[7];
        for (int k = 0; k < menuFlags.length; ++k) {
            menuFlags[k] = dataInputStream.readShort();
        }
        // Counting first makes menuItems exactly as long as the number of enabled flags; zero
        // enabled gives an empty array.
        int count = 0;
        for (int l = 0; l < menuFlags.length; ++l) {
            if (menuFlags[l] == 1) {
                ++count;
            }
        }
        this.menuItems = new short[count];
        int start = 0;
        // Each outer pass resumes scanning just after the last match. For example, flags
        // 1,0,1,0,0,0,1 produce menuItems 1, 3, 7.
        for (int item = 0; item < this.menuItems.length; ++item) {
            for (int flag = start; flag < menuFlags.length; ++flag) {
                if (menuFlags[flag] == 1) {
                    this.menuItems[item] = (short)(flag + 1);
                    start = flag + 1;
                    break;
                }
            }
        }
        for (int item = 0; item < this.menuItems.length; ++item) {
            System.out.println(new StringBuffer().append(new StringBuffer().append("menu[").append(item).toString()).append("] = ").append(this.menuItems[item]).toString());
        }
        // The closing short is read after the menu flags, so the stream is left positioned after
        // the whole record.
        this.trailer = dataInputStream.readShort();
    }
    
}
