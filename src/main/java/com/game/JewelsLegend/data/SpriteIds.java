/*
 * Holds constant tables of sprite frame ids. Each public array lists ten consecutive frame ids,
 * and SceneController passes levelDigitFrames, bestDigitFrames, bonusDigitFrames and
 * totalDigitFrames to GameUtils.drawNumberSprites to draw numbers.
 */
package com.game.JewelsLegend.data;

public final class SpriteIds {
    /**
     * Seventeen ids; the sequence skips 30.
     */
    private static int keyCodes[] = {
            14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 31
    };
    public static final int[] digitFrames = {
        413, 414, 415, 416, 417, 418, 419, 420, 421, 422
    };
    public static final int[] hudDigitFrames = {
        219, 220, 221, 222, 223, 224, 225, 226, 227, 228
    };
    public static final int[] levelDigitFrames = {
        324, 325, 326, 327, 328, 329, 330, 331, 332, 333
    };
    public static final int[] bestDigitFrames = {
        334, 335, 336, 337, 338, 339, 340, 341, 342, 343
    };
    public static final int[] bonusDigitFrames = {
        344, 345, 346, 347, 348, 349, 350, 351, 352, 353
    };
    public static final int[] totalDigitFrames = {
        354, 355, 356, 357, 358, 359, 360, 361, 362, 363
    };
    public static final int[] popupDigitFrames = {
        364, 365, 366, 367, 368, 369, 370, 371, 372, 373
    };
    public static final int[] numberFrames = {
        402, 403, 404, 405, 406, 407, 408, 409, 410, 411
    };
    /**
     * Sixty zeros.
     */
    private static final int[] blankRow = new int[60];
    /**
     * All six rows refer to the same blankRow array, so a write through any row changes all six.
     */
    private static int[][] frameTable = {
        blankRow, blankRow, blankRow, blankRow, blankRow, blankRow
    };
}
