/*
 * Stores game progress with the MIDP RecordStore API. Each save method packs static GameState
 * values into bytes with a DataOutputStream and writes them as record 1 of a named store. The
 * matching load method reads record 1 back with a DataInputStream in exactly the same order. Three
 * kinds of store are used: one per save slot, one for unlock flags and key strings, and one for
 * five debug ints. When a load finds no store, it creates one holding a zero-length record and
 * changes nothing. The format has no tags or lengths, so each save/load pair must stay in
 * lockstep, field by field.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameSaveManager {
    /**
     * Record layout: nine ints (map, timeline, X, Y, health, stamina, attack, armor, speed), then
     * six shorts, then two ints. That fixed header is 36 + 12 + 8 = 56 bytes. After it come the
     * equipped and skill shorts, the timer grid, a 9-byte entry (boolean plus four shorts) for
     * each equipment and inventory item, and the slot grid.
     */
    public static void saveGameData(byte slot) {
        final ByteArrayOutputStream byteArrayOutputStream;
        // DataOutputStream writes straight into the byte array stream without buffering, so
        // toByteArray below sees every byte without a flush.
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            dataOutputStream.writeInt(GameState.currentMap);
            dataOutputStream.writeInt(GameState.timeline);
            dataOutputStream.writeInt(GameState.game.getPosX());
            dataOutputStream.writeInt(GameState.game.getPosY());
            dataOutputStream.writeInt(GameState.game.getHealth());
            dataOutputStream.writeInt(GameState.game.getStamina());
            dataOutputStream.writeInt(GameState.game.getAttack());
            dataOutputStream.writeInt(GameState.game.getArmor());
            dataOutputStream.writeInt(GameState.game.getSpeed());
            // writeShort keeps only the low 16 bits of its int argument, so these six values must
            // fit in a short to load back unchanged.
            dataOutputStream.writeShort(GameState.game.getLevel());
            dataOutputStream.writeShort(GameState.game.getLuck());
            dataOutputStream.writeShort(GameState.game.getExpBase());
            dataOutputStream.writeShort(GameState.game.getActionPoints());
            dataOutputStream.writeShort(GameState.game.getCapacity());
            dataOutputStream.writeShort(GameState.game.getTurns());
            dataOutputStream.writeInt(GameState.game.getFunds());
            dataOutputStream.writeInt(GameState.game.getPending());
            // Array lengths are not written, so the loader must take the same lengths from
            // GameState.game when it reads the data back.
            for (int i = 0; i < GameState.game.getEquipped().length; ++i) {
                dataOutputStream.writeShort(GameState.game.getEquippedAt(i));
            }
            for (int j = 0; j < GameState.game.getSkillLevels().length; ++j) {
                dataOutputStream.writeShort(GameState.game.getSkillLevel(j));
            }
            // Rows are written in order, and each row's shorts go out before the next row starts;
            // the loader refills a grid in that same row-major order.
            for (int i = 0; i < GameState.game.getTimers().length; ++i) {
                for (int j = 0; j < GameState.game.getTimer(i).length; ++j) {
                    dataOutputStream.writeShort(GameState.game.getTimer(i)[j]);
                }
            }
            // The per-item loops use the live counts getEquipmentCount and getInventoryCapacity;
            // those counts must be the same when the save is loaded.
            for (int i = 0; i < GameState.game.getEquipmentCount(); ++i) {
                dataOutputStream.writeBoolean(GameState.game.getEquipmentItem(i).active);
                dataOutputStream.writeShort(GameState.game.getEquipmentItem(i).startX);
                dataOutputStream.writeShort(GameState.game.getEquipmentItem(i).startY);
                dataOutputStream.writeShort(GameState.game.getEquipmentItem(i).endX);
                dataOutputStream.writeShort(GameState.game.getEquipmentItem(i).endY);
            }
            for (int i = 0; i < GameState.game.getInventoryCapacity(); ++i) {
                dataOutputStream.writeBoolean(GameState.game.getInventoryItem(i).active);
                dataOutputStream.writeShort(GameState.game.getInventoryItem(i).startX);
                dataOutputStream.writeShort(GameState.game.getInventoryItem(i).startY);
                dataOutputStream.writeShort(GameState.game.getInventoryItem(i).endX);
                dataOutputStream.writeShort(GameState.game.getInventoryItem(i).endY);
            }
            // The slot grid goes last, row by row, so it occupies the tail of the record.
            for (int k = 0; k < GameState.game.getSlots().length; ++k) {
                for (int l = 0; l < GameState.game.getSlotRow(k).length; ++l) {
                    dataOutputStream.writeShort(GameState.game.getSlot(k, l));
                }
            }
            // The bytes are copied out before the streams are closed; closing a
            // ByteArrayOutputStream has no effect on the array already taken.
            byte[] buffer = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            // Each slot has its own store, named by appending the slot number; for example, slot 2
            // opens "HPDBXJGameDate2". The true flag creates the store if it is missing.
            RecordStore openRecordStore = RecordStore.openRecordStore("HPDBXJGameDate" + slot, true);
            try {
                // A newly created store has no records, and its first addRecord gets ID 1. Later
                // saves then overwrite that same ID with setRecord.
                if (openRecordStore.getNumRecords() == 0) {
                    openRecordStore.addRecord(buffer, 0, buffer.length);
                }
                else {
                    openRecordStore.setRecord(1, buffer, 0, buffer.length);
                }
            }
            catch (Exception ex) {
                System.out.println("saveGameData fail");
            }
            // This close sits outside the inner try, so the store is still closed after a failed
            // add or set, which only prints a message.
            openRecordStore.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing when the slot's store is absent or empty. Otherwise it overwrites GameState and
     * GameState.game from record 1 in the order written by saveGameData.
     */
    public static void loadGameData(final byte slot) {
        RecordStore recordStore = null;
        boolean opened = false;
        byte[] record = null;
        try {
            // Opening with false throws RecordStoreNotFoundException for a missing slot, which
            // sends control to the create-empty branch, where opened stays false.
            recordStore = RecordStore.openRecordStore("HPDBXJGameDate" + slot, false);
            opened = true;
        }
        catch (RecordStoreNotFoundException ex) {
            // No save yet: create the store with an empty record
            final ByteArrayOutputStream byteArrayOutputStream;
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
            try {
                // Nothing was written to the stream, so the buffer is zero-length. The new store's
                // record 1 is therefore empty, and the next load takes the null-record early
                // return.
                final byte[] buffer = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
                (recordStore = RecordStore.openRecordStore("HPDBXJGameDate" + slot, true)).addRecord(buffer, 0, buffer.length);
                recordStore.closeRecordStore();
            }
            catch (Exception ignored) {}
        }
        catch (RecordStoreException ignored) {}
        if (opened) {
            try {
                // An empty record may come back as null; the store is then closed before the
                // early return.
                record = recordStore.getRecord(1);
                if (record == null) {
                    recordStore.closeRecordStore();
                    return;
                }
                final ByteArrayInputStream byteArrayInputStream;
                // A record shorter than the layout makes a read throw EOFException, which the
                // catch below prints. Fields assigned before the failing read keep their new
                // values.
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(record));
                GameState.currentMap = dataInputStream.readInt();
                GameState.timeline = dataInputStream.readInt();
                // Java evaluates arguments left to right, so the first int read becomes X and the
                // second becomes Y, matching the save order.
                GameState.game.setPosition(dataInputStream.readInt(), dataInputStream.readInt());
                GameState.game.setHealth(dataInputStream.readInt());
                GameState.game.setStamina(dataInputStream.readInt());
                // Attack, armor and speed were saved as full ints. The short casts keep only the
                // low 16 bits; for example, 70000 becomes 4464.
                GameState.game.setAttack((short)dataInputStream.readInt());
                GameState.game.setArmor((short)dataInputStream.readInt());
                GameState.game.setSpeed((short)dataInputStream.readInt());
                GameState.game.setLevel(dataInputStream.readShort());
                GameState.game.setLuck(dataInputStream.readShort());
                GameState.game.setExpBase(dataInputStream.readShort());
                GameState.game.setActionPoints(dataInputStream.readShort());
                GameState.game.setCapacity(dataInputStream.readShort());
                GameState.game.setTurns(dataInputStream.readShort());
                GameState.game.setFunds(dataInputStream.readInt());
                GameState.game.setPending(dataInputStream.readInt());
                // Both arrays are sized from the current game object's arrays, so they read back
                // exactly as many shorts as saveGameData wrote for the same lengths.
                short[] equipped = new short[GameState.game.getEquipped().length];
                for (int i = 0; i < equipped.length; ++i) {
                    equipped[i] = dataInputStream.readShort();
                }
                GameState.game.setEquipped(equipped);
                short[] skillLevels = new short[GameState.game.getSkillLevels().length];
                for (int j = 0; j < skillLevels.length; ++j) {
                    skillLevels[j] = dataInputStream.readShort();
                }
                GameState.game.setSkillLevels(skillLevels);
                // The timer grid is read as a fixed 14 by 2, which is 28 shorts or 56 bytes, so
                // the saved timer grid must have that shape.
                final short[][] timers = new short[14][2];

                for (int j = 0; j < timers.length; ++j) {
                    for (int l = 0; l < timers[j].length; ++l) {
                        timers[j][l] = dataInputStream.readShort();
                    }
                }
                GameState.game.setTimers(timers);
                // Item entries are written into the existing item objects in place, so those
                // objects must already exist for every index up to the counts.
                for (int i = 0; i < GameState.game.getEquipmentCount(); ++i) {
                    GameState.game.getEquipmentItem(i).active = dataInputStream.readBoolean();
                    GameState.game.getEquipmentItem(i).startX = dataInputStream.readShort();
                    GameState.game.getEquipmentItem(i).startY = dataInputStream.readShort();
                    GameState.game.getEquipmentItem(i).endX = dataInputStream.readShort();
                    GameState.game.getEquipmentItem(i).endY = dataInputStream.readShort();
                }
                for (int i = 0; i < GameState.game.getInventoryCapacity(); ++i) {
                    GameState.game.getInventoryItem(i).active = dataInputStream.readBoolean();
                    GameState.game.getInventoryItem(i).startX = dataInputStream.readShort();
                    GameState.game.getInventoryItem(i).startY = dataInputStream.readShort();
                    GameState.game.getInventoryItem(i).endX = dataInputStream.readShort();
                    GameState.game.getInventoryItem(i).endY = dataInputStream.readShort();
                }
                // The slot grid is read as a fixed 5 by 3, which is 15 shorts or 30 bytes. Each
                // value is printed to the console as it is read.
                final short[][] slots = new short[5][3];
                for (int row = 0; row < slots.length; ++row) {
                    for (int col = 0; col < slots[row].length; ++col) {
                        slots[row][col] = dataInputStream.readShort();
                        System.out.println(slots[row][col]);
                    }
                }
                GameState.game.setSlots(slots);
                byteArrayInputStream.close();
                dataInputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // This close runs whether parsing succeeded or threw, so the store is not left
                // open after a bad record.
                recordStore.closeRecordStore();
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
    
    /**
     * Writes one boolean per unlocked entry, then, for each of those indices, every string in
     * saveKeys[j]. The strings are written as modified UTF-8, each with a two-byte length prefix.
     */
    public static void saveDataNum() {
            final ByteArrayOutputStream byteArrayOutputStream;
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
            try {
                for (int i = 0; i < GameState.unlocked.length; ++i) {
                    dataOutputStream.writeBoolean(GameState.unlocked[i]);
                }
                for (int j = 0; j < GameState.unlocked.length; ++j) {
                    for (int k = 0; k < GameState.saveKeys[j].length; ++k) {
                        // A null key is stored as "hp", so after a load that entry holds "hp"
                        // rather than null.
                        if (GameState.saveKeys[j][k] != null) {
                            dataOutputStream.writeUTF(GameState.saveKeys[j][k]);
                        }
                        else {
                            dataOutputStream.writeUTF("hp");
                        }
                    }
                }
                byte[] buffer = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
                RecordStore openRecordStore = RecordStore.openRecordStore("HPDBXJDataNum", true);
                try {
                    // This updates record 1 in place. It relies on loadDataNum having already
                    // created the store with its first record; any failure here is silently
                    // ignored.
                    openRecordStore.setRecord(1, buffer, 0, buffer.length);
                }
                catch (Exception ex) {}
                openRecordStore.closeRecordStore();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    }
    
    /**
     * Restores unlocked and saveKeys from the shared store. The row count comes from
     * unlocked.length, and each row's length comes from the existing saveKeys arrays.
     */
    public static void loadDataNum() {
        RecordStore recordStore = null;
        boolean opened = false;
        byte[] record = null;
        try {
            recordStore = RecordStore.openRecordStore("HPDBXJDataNum", false);
            opened = true;
        }
        catch (RecordStoreNotFoundException ex) {
            // No data yet: create the store with an empty record
            final ByteArrayOutputStream byteArrayOutputStream;
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
            try {
                final byte[] buffer = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
                (recordStore = RecordStore.openRecordStore("HPDBXJDataNum", true)).addRecord(buffer, 0, buffer.length);
                recordStore.closeRecordStore();
            }
            catch (Exception ignored) {}
        }
        catch (RecordStoreException ignored) {}
        if (opened) {
            try {
                // A zero-length record, such as the one created by the branch above, comes back as
                // null, and no state is touched.
                record = recordStore.getRecord(1);
                if (record == null) {
                    recordStore.closeRecordStore();
                    return;
                }
                final ByteArrayInputStream byteArrayInputStream;
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(record));
                for (int i = 0; i < GameState.unlocked.length; ++i) {
                    GameState.unlocked[i] = dataInputStream.readBoolean();
                }
                for (int j = 0; j < GameState.unlocked.length; ++j) {
                    for (int k = 0; k < GameState.saveKeys[j].length; ++k) {
                        // readUTF needs the two-byte length prefix that writeUTF produced; a
                        // missing or short record throws here and is printed.
                        GameState.saveKeys[j][k] = dataInputStream.readUTF();
                    }
                }
                byteArrayInputStream.close();
                dataInputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
    
    /**
     * Packs the five debug ints into a 20-byte record. The store name always gets suffix 0,
     * whatever slot is passed in.
     */
    public static void saveDebugData(final byte slot) {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            dataOutputStream.writeInt(GameState.debugA);
            dataOutputStream.writeInt(GameState.debugB);
            dataOutputStream.writeInt(GameState.debugC);
            dataOutputStream.writeInt(GameState.debugD);
            dataOutputStream.writeInt(GameState.debugE);
            final byte[] record = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            final RecordStore openRecordStore = RecordStore.openRecordStore("HPDBXJGameDeBugDate" + 0, true);
            try {
                // The first write adds record 1 and later writes overwrite it, the same scheme
                // used by saveGameData.
                if (openRecordStore.getNumRecords() == 0) {
                    openRecordStore.addRecord(record, 0, record.length);
                }
                else {
                    openRecordStore.setRecord(1, record, 0, record.length);
                }
            }
            catch (Exception ex) {
                System.out.println("saveGameData fail");
            }
            openRecordStore.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the five debug ints back in the order saveDebugData wrote them, from the store with
     * suffix 0.
     */
    public static void loadDebugData(final byte slot) {
        RecordStore recordStore = null;
        boolean opened = false;
        byte[] record = null;
       
        try {
            // A missing store goes to the create-empty branch, and the debug values stay as they
            // were.
            recordStore = RecordStore.openRecordStore("HPDBXJGameDeBugDate" + 0, false);
            opened = true;
        }
        catch (RecordStoreNotFoundException ex) {
            // No debug data yet: create the store with an empty record
            final ByteArrayOutputStream byteArrayOutputStream;
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
            try {
                final byte[] buffer = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
                (recordStore = RecordStore.openRecordStore("HPDBXJGameDeBugDate" + 0, true)).addRecord(buffer, 0, buffer.length);
                recordStore.closeRecordStore();
            }
            catch (Exception ignored) {}
        }
        catch (RecordStoreException ignored) {}

        if (opened) {
            try {
                record = recordStore.getRecord(1);
                if (record == null) {
                    recordStore.closeRecordStore();
                    return;
                }
                final ByteArrayInputStream byteArrayInputStream;
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(record));
                // Each readInt consumes 4 bytes; a record under 20 bytes throws part-way through,
                // and the values read before that stay assigned.
                GameState.debugA = dataInputStream.readInt();
                GameState.debugB = dataInputStream.readInt();
                GameState.debugC = dataInputStream.readInt();
                GameState.debugD = dataInputStream.readInt();
                GameState.debugE = dataInputStream.readInt();
                byteArrayInputStream.close();
                dataInputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
