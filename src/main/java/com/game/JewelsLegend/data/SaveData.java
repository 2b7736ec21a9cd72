/*
 * Keeps the game's settings, per-level scores for two worlds, a third score block and progress
 * flags in static fields, and mirrors them to a fixed-size byte image in the file
 * "JewelsStar.ini". save() encodes every field into the shared buffer through writeInt and
 * writeBool, which advance a shared cursor; load() decodes in the same order through readInt and
 * readBool; reload() re-encodes and writes the buffer to disk. recordScore and the getters choose
 * arrays by GameConfig.worldId, while getLevelCount and sumStars take the world as an argument.
 * reload() writes nothing until load() has set GameConfig.loaded, so load must run first.
 */
package com.game.JewelsLegend.data;

import android.app.Activity;

import com.MoreGames.API.UrlRequest;
import com.game.JewelsLegend.SaveFileStream;
import com.rabbit.gbd.GameContext;

public final class SaveData {
    /**
     * reload writes only while this equals 1001, so a file that stores a different version makes
     * every later reload a no-op.
     */
    private static int saveVersion = 1001;
    public static boolean sfxOn = true;
    public static boolean musicOn = true;
    private static boolean vibrateOn = true;
    public static int rateChoice = 0;
    /**
     * Bit mask of progress reports already sent; load uses bits 2 and 4.
     */
    private static int flags = 0;
    /**
     * Indexed by level 0 to 99: latest score, best score and best stars for every world except 2.
     */
    private static int scores[] = new int[100];
    private static int bestScores[] = new int[100];
    private static int bestStars[] = new int[100];
    /**
     * Highest recorded level index plus one for the main arrays.
     */
    private static int scoreCount = 0;
    private static int world2Scores[] = new int[100];
    private static int world2Best[] = new int[100];
    private static int world2Stars[] = new int[100];
    private static int world2Count = 0;
    /**
     * Third block, placed after the world 2 block in the file; load resets and reads it and save
     * writes it.
     */
    private static int extraScores[] = new int[100];
    private static int extraBest[] = new int[100];
    private static int extraStars[] = new int[100];
    private static int extraCount = 0;
    /**
     * Byte layout: 4 for the version, 3 one-byte switches, 4 for rateChoice and 4 for flags.
     * Then come three blocks of 100 × 12 bytes plus a 4-byte count: 15 + 3 × 1204 = 3627. Adding
     * or reordering a field means changing save, load and this size together.
     */
    private static byte[] buffer = new byte[3627];
    /**
     * Loop counter shared by load, save and sumStars, so these calls must not interleave.
     */
    private static int index;
    /**
     * Byte position in buffer for the read and write helpers; each full encode or decode starts it
     * at 0.
     */
    private static int cursor;

    /**
     * Defaults are set and serialized first, so the buffer always holds a complete image. If the
     * file cannot be opened for reading, that default image is written out. loaded is set only
     * once the file has been read or written, so a reload before then writes nothing.
     */
    public static void load() {
        SaveFileStream saveFileStream = new SaveFileStream();
        // Reset to the zero state first, so a missing file is replaced by these defaults.
        saveVersion = 1001;
        sfxOn = true;
        musicOn = true;
        vibrateOn = true;
        rateChoice = 0;
        flags = 0;
        index = 0;
        do {
            if (index >= 100)
                break;
            scores[index] = 0;
            bestScores[index] = 0;
            bestStars[index] = 0;
            index++;
        } while (true);
        scoreCount = 0;
        index = 0;
        do {
            if (index >= 100)
                break;
            world2Scores[index] = 0;
            world2Best[index] = 0;
            world2Stars[index] = 0;
            index++;
        } while (true);
        world2Count = 0;
        index = 0;
        do {
            if (index >= 100)
                break;
            extraScores[index] = 0;
            extraBest[index] = 0;
            extraStars[index] = 0;
            index++;
        } while (true);
        extraCount = 0;
        save();
        Activity activity = (Activity) GameContext.app;
        if (saveFileStream.openRead(activity, "JewelsStar.ini")) {
            // The buffer is overwritten with the file's bytes and then decoded field by field in
            // the exact order save writes them.
            SaveFileStream.readBytes(buffer);
            cursor = 0;
            saveVersion = readInt();
            sfxOn = readBool();
            musicOn = readBool();
            vibrateOn = readBool();
            rateChoice = readInt();
            flags = readInt();
            index = 0;
            do {
                if (index >= 100)
                    break;
                scores[index] = readInt();
                bestScores[index] = readInt();
                bestStars[index] = readInt();
                index++;
            } while (true);
            scoreCount = readInt();
            index = 0;
            do {
                if (index >= 100)
                    break;
                world2Scores[index] = readInt();
                world2Best[index] = readInt();
                world2Stars[index] = readInt();
                index++;
            } while (true);
            world2Count = readInt();
            index = 0;
            do {
                if (index >= 100)
                    break;
                extraScores[index] = readInt();
                extraBest[index] = readInt();
                extraStars[index] = readInt();
                index++;
            } while (true);
            extraCount = readInt();
            saveFileStream.closeRead();
            // Set before reportProgress, because reportProgress calls reload, which writes only
            // when loaded is true; this lets a newly set flag bit reach the file.
            GameConfig.loaded = true;
            // Once 98 levels are recorded in a world, flag bit 2 or 4 is sent and stored.
            if (scoreCount >= 98)
                reportProgress(2, "http://stats.example/w/BasCount/cust1?pd=");
            if (world2Count >= 98)
                reportProgress(4, "http://stats.example/w/BasCount/cust2?pd=");
        } else {
            save();
            // The buffer still holds the default image, so writing it creates the file for the
            // next load.
            if (saveFileStream.openWrite(activity, "JewelsStar.ini")) {
                saveFileStream.writeBytes(buffer);
                saveFileStream.closeWrite();
            }
        }
        GameConfig.loaded = true;
    }

    /**
     * Only the field changes; the value reaches disk at the next reload.
     */
    public static void setRateChoice(int choice) {
        rateChoice = choice;
    }

    /**
     * levelIndex must be 0 to 99. Any world other than 2 writes the main arrays. The latest score
     * is always overwritten, while the best values only rise. The count becomes the highest index
     * recorded plus one and never shrinks.
     */
    public static void recordScore(int levelIndex, int score, int stars) {
        switch (GameConfig.worldId) {
        default:
            scores[levelIndex] = score;
            if (bestScores[levelIndex] < score)
                bestScores[levelIndex] = score;
            if (bestStars[levelIndex] < stars)
                bestStars[levelIndex] = stars;
            // Example: with scoreCount 3, recording index 4 sets it to 5; recording index 1
            // afterwards leaves it at 5.
            if (levelIndex + 1 > scoreCount)
                scoreCount = levelIndex + 1;
            break;

        case 2:
            world2Scores[levelIndex] = score;
            if (world2Best[levelIndex] < score)
                world2Best[levelIndex] = score;
            if (world2Stars[levelIndex] < stars)
                world2Stars[levelIndex] = stars;
            if (levelIndex + 1 > world2Count)
                world2Count = levelIndex + 1;
            break;
        }
    }

    // Sends the report for a flag only once, then stores the flag
    private static void reportProgress(int flag, String urlPrefix) {
        // True when the flag bit is not yet set. Example: flags 2 and flag 4 give 2 & 4 = 0, so
        // the report is sent and flags becomes 6; a later call with 4 sends nothing.
        if ((flags & flag) != flag) {
            flags |= flag;
            Activity activity = (Activity) GameContext.app;
            // The request URL is the given prefix followed by the app's package name.
            UrlRequest.send(activity, (new StringBuilder(String.valueOf(urlPrefix))).append(activity.getPackageName())
                .toString());
            // Writes the file so the new flag bit survives; the next load then skips this report.
            reload();
        }
    }

    private static void writeBool(boolean value) {
        // One byte per switch; readBool treats only the byte 1 as true, so any other stored byte
        // reads as false.
        if (value)
            buffer[cursor++] = 1;
        else
            buffer[cursor++] = 0;
    }

    /**
     * World 0, world 1 and unknown worlds all share the main count.
     */
    public static int getLevelCount(int world) {
        switch (world) {
        default:
        case 0:
            return scoreCount;

        case 1:
            return scoreCount;

        case 2:
            return world2Count;
        }
    }

    /**
     * Re-encodes every field with save() before writing, so the file matches the current fields;
     * if the file cannot be opened for writing, nothing is written and no error is reported.
     */
    public static void reload() {
        if (GameConfig.loaded && saveVersion == 1001) {
            save();
            SaveFileStream saveFileStream = new SaveFileStream();
            if (saveFileStream.openWrite((Activity) GameContext.app, "JewelsStar.ini")) {
                saveFileStream.writeBytes(buffer);
                saveFileStream.closeWrite();
            }
        }
    }

    /**
     * The world comes from GameConfig.worldId; level must be 0 to 99 or the array access throws.
     */
    public static int getScore(int level) {
        switch (GameConfig.worldId) {
        default:
        case 0:
            return scores[level];

        case 1:
            return scores[level];

        case 2:
            return world2Scores[level];
        }
    }

    public static int getBest(int level) {
        switch (GameConfig.worldId) {
        default:
        case 0:
            return bestScores[level];

        case 1:
            return bestScores[level];

        case 2:
            return world2Best[level];
        }
    }

    /**
     * Returns the best star count recorded for the level, not the latest one.
     */
    public static int getStars(int level) {
        switch (GameConfig.worldId) {
        default:
        case 0:
            return bestStars[level];

        case 1:
            return bestStars[level];

        case 2:
            return world2Stars[level];
        }
    }

    private static boolean readBool() {
        return buffer[cursor++] == 1;
    }

    /**
     * World 1 sums the main arrays and world 2 the world 2 arrays. Any other world returns 0.
     */
    public static int sumStars(int world) {
        int total = 0;
        switch (world) {
        default:
            break;

        case 1:
            // Reuses the shared index field as the loop counter.
            index = 0;
            do {
                if (index >= 100)
                    break;
                total += bestStars[index];
                index++;
            } while (true);
            break;

        case 2:
            index = 0;
            do {
                if (index >= 100)
                    break;
                total += world2Stars[index];
                index++;
            } while (true);
            break;
        }
        return total;
    }

    // Little-endian 32-bit write
    private static void writeInt(int value) {
        // Lowest byte first: 1001 (0x3E9) is stored as E9 03 00 00.
        buffer[cursor++] = (byte) (value & 0xff);
        buffer[cursor++] = (byte) (value >> 8 & 0xff);
        buffer[cursor++] = (byte) (value >> 16 & 0xff);
        buffer[cursor++] = (byte) (value >> 24 & 0xff);
    }

    // Little-endian 32-bit read
    private static int readInt() {
        // Masking with 0xff stops sign extension: the stored byte E9 is -23 as a Java byte but
        // contributes 233.
        return (buffer[cursor++] & 0xff) | (buffer[cursor++] & 0xff) << 8
                | (buffer[cursor++] & 0xff) << 16 | (buffer[cursor++] & 0xff) << 24;
    }

    // Serializes all fields into the buffer
    private static void save() {
        // Starts from byte 0 so every save rewrites the whole image.
        cursor = 0;
        writeInt(saveVersion);
        writeBool(sfxOn);
        writeBool(musicOn);
        writeBool(vibrateOn);
        writeInt(rateChoice);
        writeInt(flags);
        index = 0;
        do {
            if (index >= 100)
                break;
            writeInt(scores[index]);
            writeInt(bestScores[index]);
            writeInt(bestStars[index]);
            index++;
        } while (true);
        writeInt(scoreCount);
        index = 0;
        do {
            if (index >= 100)
                break;
            writeInt(world2Scores[index]);
            writeInt(world2Best[index]);
            writeInt(world2Stars[index]);
            index++;
        } while (true);
        writeInt(world2Count);
        index = 0;
        do {
            if (index >= 100)
                break;
            writeInt(extraScores[index]);
            writeInt(extraBest[index]);
            writeInt(extraStars[index]);
            index++;
        } while (true);
        // After this write the cursor is 3627, exactly the buffer length.
        writeInt(extraCount);
    }
}
