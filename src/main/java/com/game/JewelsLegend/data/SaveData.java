package com.game.JewelsLegend.data;

import android.app.Activity;

import com.MoreGames.API.UrlRequest;
import com.game.JewelsLegend.SaveFileStream;
import com.rabbit.gbd.GameContext;

public final class SaveData {
    private static int saveVersion = 1001;
    public static boolean musicOn = true;
    public static boolean sfxOn = true;
    private static boolean vibrateOn = true;
    public static int currentLevel = 0;
    private static int flags = 0;
    private static int scores[] = new int[100];
    private static int bestScores[] = new int[100];
    private static int bestMoves[] = new int[100];
    private static int scoreCount = 0;
    private static int modeScores[] = new int[100];
    private static int modeBest[] = new int[100];
    private static int modeMoves[] = new int[100];
    private static int modeCount = 0;
    private static int extraScores[] = new int[100];
    private static int extraBest[] = new int[100];
    private static int extraMoves[] = new int[100];
    private static int extraCount = 0;
    /**
     * Byte layout: 4 for the version, 3 one-byte switches, 4 for currentLevel and 4 for flags.
     * Then come three blocks of 100 × 12 bytes plus a 4-byte count: 15 + 3 × 1204 = 3627. Adding
     * or reordering a field means changing save, load and this size together.
     */
    private static byte[] buffer = new byte[3627];
    private static int index;
    private static int cursor;

    /**
     * Defaults are set and serialized first, so the buffer always holds a complete image. If the
     * file cannot be opened for reading, that default image is written out. loaded is set only
     * once the file has been read or written, so a reload before then writes nothing.
     */
    public static void load() {
        SaveFileStream saveFileStream = new SaveFileStream();
        saveVersion = 1001;
        musicOn = true;
        sfxOn = true;
        vibrateOn = true;
        currentLevel = 0;
        flags = 0;
        index = 0;
        do {
            if (index >= 100)
                break;
            scores[index] = 0;
            bestScores[index] = 0;
            bestMoves[index] = 0;
            index++;
        } while (true);
        scoreCount = 0;
        index = 0;
        do {
            if (index >= 100)
                break;
            modeScores[index] = 0;
            modeBest[index] = 0;
            modeMoves[index] = 0;
            index++;
        } while (true);
        modeCount = 0;
        index = 0;
        do {
            if (index >= 100)
                break;
            extraScores[index] = 0;
            extraBest[index] = 0;
            extraMoves[index] = 0;
            index++;
        } while (true);
        extraCount = 0;
        save();
        Activity activity = (Activity) GameContext.app;
        if (saveFileStream.openRead(activity, "JewelsStar.ini")) {
            SaveFileStream.readBytes(buffer);
            cursor = 0;
            // Fields must be read in exactly the order save writes them.
            saveVersion = readInt();
            musicOn = readBool();
            sfxOn = readBool();
            vibrateOn = readBool();
            currentLevel = readInt();
            flags = readInt();
            index = 0;
            do {
                if (index >= 100)
                    break;
                scores[index] = readInt();
                bestScores[index] = readInt();
                bestMoves[index] = readInt();
                index++;
            } while (true);
            scoreCount = readInt();
            index = 0;
            do {
                if (index >= 100)
                    break;
                modeScores[index] = readInt();
                modeBest[index] = readInt();
                modeMoves[index] = readInt();
                index++;
            } while (true);
            modeCount = readInt();
            index = 0;
            do {
                if (index >= 100)
                    break;
                extraScores[index] = readInt();
                extraBest[index] = readInt();
                extraMoves[index] = readInt();
                index++;
            } while (true);
            extraCount = readInt();
            saveFileStream.closeRead();
            GameConfig.loaded = true;
            // Once 98 levels are recorded in a mode, flag bit 2 or 4 is sent and stored.
            if (scoreCount >= 98)
                reportProgress(2, "http://stats.example/w/BasCount/cust1?pd=");
            if (modeCount >= 98)
                reportProgress(4, "http://stats.example/w/BasCount/cust2?pd=");
        } else {
            save();
            if (saveFileStream.openWrite(activity, "JewelsStar.ini")) {
                saveFileStream.writeBytes(buffer);
                saveFileStream.closeWrite();
            }
        }
        GameConfig.loaded = true;
    }

    public static void setLevel(int level) {
        currentLevel = level;
    }

    /**
     * levelIndex must be 0 to 99. Any mode other than 2 writes the main arrays. The latest score
     * is always overwritten, while the best values only rise. The count becomes the highest index
     * recorded plus one and never shrinks.
     */
    public static void recordScore(int levelIndex, int score, int flag) {
        switch (GameConfig.worldId) {
        default:
            scores[levelIndex] = score;
            if (bestScores[levelIndex] < score)
                bestScores[levelIndex] = score;
            if (bestMoves[levelIndex] < flag)
                bestMoves[levelIndex] = flag;
            if (levelIndex + 1 > scoreCount)
                scoreCount = levelIndex + 1;
            break;

        case 2:
            modeScores[levelIndex] = score;
            if (modeBest[levelIndex] < score)
                modeBest[levelIndex] = score;
            if (modeMoves[levelIndex] < flag)
                modeMoves[levelIndex] = flag;
            if (levelIndex + 1 > modeCount)
                modeCount = levelIndex + 1;
            break;
        }
    }

    // Sends the report for a flag only once, then stores the flag
    private static void reportProgress(int flag, String urlPrefix) {
        // The bit is set before sending and persisted by reload, so a later load does not send
        // again.
        if ((flags & flag) != flag) {
            flags |= flag;
            Activity activity = (Activity) GameContext.app;
            UrlRequest.send(activity, (new StringBuilder(String.valueOf(urlPrefix))).append(activity.getPackageName())
                .toString());
            reload();
        }
    }

    private static void writeBool(boolean value) {
        if (value)
            buffer[cursor++] = 1;
        else
            buffer[cursor++] = 0;
    }

    /**
     * Mode 0, mode 1 and unknown modes all share the main count.
     */
    public static int getLevelCount(int mode) {
        switch (mode) {
        default:
        case 0:
            return scoreCount;

        case 1:
            return scoreCount;

        case 2:
            return modeCount;
        }
    }

    public static void reload() {
        // Writes only after load has finished and while the version is 1001, so a file with
        // another version is never overwritten.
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
     * level must be 0 to 99. The getters below pick their arrays the same way.
     */
    public static int getScore(int level) {
        switch (GameConfig.worldId) {
        default:
        case 0:
            return scores[level];

        case 1:
            return scores[level];

        case 2:
            return modeScores[level];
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
            return modeBest[level];
        }
    }

    public static int getMoves(int level) {
        switch (GameConfig.worldId) {
        default:
        case 0:
            return bestMoves[level];

        case 1:
            return bestMoves[level];

        case 2:
            return modeMoves[level];
        }
    }

    private static boolean readBool() {
        // Any byte other than 1 reads as false.
        return buffer[cursor++] == 1;
    }

    /**
     * Mode 1 sums the main arrays and mode 2 the mode arrays. Any other mode returns 0.
     */
    public static int sumMoves(int mode) {
        int total = 0;
        switch (mode) {
        default:
            break;

        case 1:
            // index is one shared static counter, and every loop resets it before use.
            index = 0;
            do {
                if (index >= 100)
                    break;
                total += bestMoves[index];
                index++;
            } while (true);
            break;

        case 2:
            index = 0;
            do {
                if (index >= 100)
                    break;
                total += modeMoves[index];
                index++;
            } while (true);
            break;
        }
        return total;
    }

    // Little-endian 32-bit write
    private static void writeInt(int value) {
        // Example: 1001 is written as bytes E9 03 00 00.
        buffer[cursor++] = (byte) (value & 0xff);
        buffer[cursor++] = (byte) (value >> 8 & 0xff);
        buffer[cursor++] = (byte) (value >> 16 & 0xff);
        buffer[cursor++] = (byte) (value >> 24 & 0xff);
    }

    // Little-endian 32-bit read
    private static int readInt() {
        // The & 0xff masks stop sign extension. Without them, a byte such as 0xE9 would turn
        // negative and flood the upper bits.
        return (buffer[cursor++] & 0xff) | (buffer[cursor++] & 0xff) << 8
                | (buffer[cursor++] & 0xff) << 16 | (buffer[cursor++] & 0xff) << 24;
    }

    // Serializes all fields into the buffer
    private static void save() {
        // Resetting cursor makes every save rewrite the buffer from the start, in the same order
        // load reads it.
        cursor = 0;
        writeInt(saveVersion);
        writeBool(musicOn);
        writeBool(sfxOn);
        writeBool(vibrateOn);
        writeInt(currentLevel);
        writeInt(flags);
        index = 0;
        do {
            if (index >= 100)
                break;
            writeInt(scores[index]);
            writeInt(bestScores[index]);
            writeInt(bestMoves[index]);
            index++;
        } while (true);
        writeInt(scoreCount);
        index = 0;
        do {
            if (index >= 100)
                break;
            writeInt(modeScores[index]);
            writeInt(modeBest[index]);
            writeInt(modeMoves[index]);
            index++;
        } while (true);
        writeInt(modeCount);
        index = 0;
        do {
            if (index >= 100)
                break;
            writeInt(extraScores[index]);
            writeInt(extraBest[index]);
            writeInt(extraMoves[index]);
            index++;
        } while (true);
        writeInt(extraCount);
    }
}
