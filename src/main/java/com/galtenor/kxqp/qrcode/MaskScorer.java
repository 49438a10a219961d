/*
 * Scores candidate QR masks on a ByteMatrix where the value 1 marks a dark module. Four separate
 * penalties are computed: runs of five or more in rows and columns, 2x2 same-color blocks,
 * finder-like 1:1:3:1:1 patterns, and dark/light imbalance. isMaskSet tells whether a mask pattern
 * flips a given module. Everything is static and stateless, and arrays are read as array[y][x],
 * the layout ByteMatrix.getArray returns.
 */
package com.galtenor.kxqp.qrcode;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskScorer {

    // Penalty for runs of five or more same-colored modules, in rows and in columns
    static int calculateScore(ByteMatrix matrix) {
        return scoreRuns(matrix, true) + scoreRuns(matrix, false);
    }

    private static int scoreRuns(ByteMatrix matrix, boolean horizontal) {
        // For columns the roles swap: rows counts matrix columns, and each line is read downward
        // as array[col][row].
        int rows = horizontal ? matrix.getHeight() : matrix.getWidth();
        int columns = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        int score = 0;
        for (int row = 0; row < rows; row++) {
            int runLength = 0;
            // -1 differs from the 0 and 1 of a filled matrix, so the first module always starts a
            // fresh run of length 1.
            byte prevBit = -1;
            for (int col = 0; col < columns; col++) {
                byte bit = horizontal ? array[row][col] : array[col][row];
                if (bit == prevBit) {
                    runLength++;
                } else {
                    // A run of 5 scores 3 and each extra module adds 1, so a run of 7 scores 5.
                    // The check after the loop scores a run that reaches the end of the line.
                    if (runLength >= 5) {
                        score += runLength - 5 + 3;
                    }
                    runLength = 1;
                    prevBit = bit;
                }
            }
            if (runLength >= 5) {
                score += runLength - 5 + 3;
            }
        }
        return score;
    }

    // i is the x coordinate, j the y coordinate of the module
    static boolean isMaskSet(int maskPattern, int i, int j) {
        // A module is masked when the formula gives 0. For mask 0, (1, 2) gives 3 & 1 = 1 and is
        // left alone, while (1, 1) gives 0 and is flipped. Patterns outside 0–7 throw.
        int result;
        switch (maskPattern) {
            case 0:
                result = (i + j) & 1;
                break;
            case 1:
                result = j & 1;
                break;
            case 2:
                result = i % 3;
                break;
            case 3:
                result = (i + j) % 3;
                break;
            case 4:
                result = ((j >>> 1) + (i / 3)) & 1;
                break;
            case 5:
                int temp = i * j;
                result = (temp & 1) + (temp % 3);
                break;
            case 6:
                temp = i * j;
                result = (((temp & 1) + (temp % 3)) & 1);
                break;
            case 7:
                result = (((i * j % 3) + ((i + j) & 1)) & 1);
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return result == 0;
    }

    private static boolean isRangeWhite(byte[] array, int from, int to) {
        for (int i = from; i < to; i++) {
            // Indexes outside the array count as white, so a pattern near the edge can still match
            // on its outer side.
            if (i >= 0 && i < array.length && array[i] == 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean isColumnRangeWhite(byte[][] array, int col, int from, int to) {
        for (int i = from; i < to; i++) {
            if (i >= 0 && i < array.length && array[i][col] == 1) {
                return false;
            }
        }
        return true;
    }

    // Penalty for each 2x2 block of the same color
    static int scoreBlocks(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int score = 0;
        // The loops stop one short of each edge because each step reads the next row and column.
        // Overlapping blocks each count, so a 3x3 single-color area holds 4 blocks and scores 12.
        for (int i = 0; i < height - 1; i++) {
            for (int j = 0; j < width - 1; j++) {
                byte topLeft = array[i][j];
                byte topRight = array[i][j + 1];
                byte bottomLeft = array[i + 1][j];
                byte bottomRight = array[i + 1][j + 1];
                if (topLeft == topRight && topLeft == bottomLeft && topLeft == bottomRight) {
                    score++;
                }
            }
        }
        return score * 3;
    }

    // Penalty for 1:1:3:1:1 finder-like patterns with white space on either side
    static int scoreFinderPatterns(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int score = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Seven consecutive modules must read dark, light, three dark, light, dark, with
                // four white or off-matrix modules before or after them; each match adds 40. The
                // vertical check below does the same along a column.
                if (j + 6 < width && array[i][j] == 1 && array[i][j + 1] == 0 && array[i][j + 2] == 1
                        && array[i][j + 3] == 1 && array[i][j + 4] == 1 && array[i][j + 5] == 0
                        && array[i][j + 6] == 1) {
                    if (isRangeWhite(array[i], j - 4, j) || isRangeWhite(array[i], j + 7, j + 11)) {
                        score++;
                    }
                }
                if (i + 6 < height && array[i][j] == 1 && array[i + 1][j] == 0
                        && array[i + 2][j] == 1 && array[i + 3][j] == 1 && array[i + 4][j] == 1
                        && array[i + 5][j] == 0 && array[i + 6][j] == 1) {
                    if (isColumnRangeWhite(array, j, i - 4, i) || isColumnRangeWhite(array, j, i + 7, i + 11)) {
                        score++;
                    }
                }
            }
        }
        return score * 40;
    }

    // Penalty for the deviation of the dark module ratio from 50%, per 5% step
    static int scoreBalance(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int blackCount = 0;
        for (int i = 0; i < height; i++) {
            byte[] row = array[i];
            for (int j = 0; j < width; j++) {
                if (row[j] == 1) {
                    blackCount++;
                }
            }
        }
        int totalModules = matrix.getHeight() * matrix.getWidth();
        // Counts whole 5% steps: |2 × dark − total| × 10 / total, truncated. For example 21x21 =
        // 441 modules with 250 dark gives 59 × 10 / 441 = 1 step, worth 10 points; a deviation
        // under 5% gives 0.
        int fivePercentVariances = Math.abs(blackCount * 2 - totalModules) * 10 / totalModules;
        return fivePercentVariances * 10;
    }
}
