/*
 * Reads and writes the sound flag and three-level progress as one 4-byte record: byte 0 is the
 * flag and bytes 1 to 3 are the progress characters.
 */
import javax.microedition.rms.RecordStore;

/**
 * Settings and progress, kept in the "config" record store as one record: the sound flag, then
 * three characters of progress, one a level, '1' once that level was won.
 */
public final class GameConfig {
    private boolean soundEnabled = true;
    private String progress = "000";

    /**
     * A missing or unreadable store keeps the defaults: sound on, progress "000".
     */
    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("config", true);
            if (store.getNumRecords() > 0) {
                // Only record 1 is read; a record under 4 bytes throws and leaves whatever was not
                // yet set at its default.
                byte[] data = store.getRecord(1);
                this.soundEnabled = data[0] == 1;
                this.progress = new String(data, 1, 3);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private void save() {
        byte[] data = new byte[4];
        data[0] = (byte) (this.soundEnabled ? 1 : 0);
        System.arraycopy(this.progress.getBytes(), 0, data, 1, 3);
        try {
            RecordStore store = RecordStore.openRecordStore("config", true);
            // The first save adds the record, which becomes record 1; later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public void saveSound(boolean enabled) {
        this.soundEnabled = enabled;
        save();
    }

    public String getProgress() {
        return this.progress;
    }

    /**
     * Marks level 0 to 2 as won.
     */
    public void saveProgress(int level) {
        // Example: level 1 on "000" gives "0" + "1" + "0", that is "010".
        this.progress = this.progress.substring(0, level) + "1" + this.progress.substring(level + 1);
        save();
    }
}
