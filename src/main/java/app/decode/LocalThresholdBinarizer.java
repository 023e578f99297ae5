package app.decode;

import barcode.Binarizer;
import barcode.ImageSource;

/**
 * Binarizer that computes a threshold for each 8x8 block from its local neighbourhood.
 */
public final class LocalThresholdBinarizer extends GlobalBinarizer {

    /**
     * BLOCK_SIZE and BLOCK_SIZE_MASK must stay equal to 1 << BLOCK_SIZE_POWER and that value minus
     * one.
     */
    private static final int BLOCK_SIZE_POWER = 3;
    private static final int BLOCK_SIZE = 8;
    private static final int BLOCK_SIZE_MASK = 7;
    /**
     * At least 40 pixels gives at least 5 blocks per side, which the 5x5 window in thresholdBlocks
     * needs, and keeps limitX and limitY non-negative.
     */
    private static final int MINIMUM_DIMENSION = 40;
    private static final int MIN_DYNAMIC_RANGE = 24;

    private BitMatrix cachedMatrix;

    public LocalThresholdBinarizer(ImageSource source) {
        super(source);
    }

    /**
     * computeBlockThresholds
     *
     * Fill the thresholds matrix, one value per block.
     */
    private static int[][] computeBlockThresholds(byte[] buffer,
                                                  int blockW,
                                                  int blockH,
                                                  int imageW,
                                                  int imageH) {
        // The last row and column of blocks are shifted back to end on the image edge, so they
        // overlap their neighbours and never read past the buffer. For width 45 the sixth block
        // starts at 37, not 40.
        int limitY = imageH - BLOCK_SIZE;
        int limitX = imageW - BLOCK_SIZE;

        int[][] thresholds = new int[blockH][blockW];

        // Compute the thresholds
        for (int h = 0; h < blockH; h++) {
            int y1 = h << BLOCK_SIZE_POWER;
            if (y1 > limitY) {
                y1 = limitY;
            }

            for (int w = 0; w < blockW; w++) {
                int x1 = w << BLOCK_SIZE_POWER;
                if (x1 > limitX) {
                    x1 = limitX;
                }

                // Calculate threshold for this block
                int offset = y1 * imageW + x1;
                int min = 0xFF;
                int max = 0;
                int sum = 0;
                for (int y = 0; y < BLOCK_SIZE; y++) {
                    for (int x = 0; x < BLOCK_SIZE; x++) {
                        int pixel = buffer[offset + x] & 0xFF;
                        sum += pixel;
                        // still looking for good contrast
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    // short-circuit min/max tests once dynamic range is met
                    if (max - min > MIN_DYNAMIC_RANGE) {
                        // finish the rest of the rows quickly
                        for (y++, offset += imageW; y < BLOCK_SIZE; y++, offset += imageW) {
                            for (int x = 0; x < BLOCK_SIZE; x += 2) {
                                sum += buffer[offset + x] & 0xFF;
                                sum += buffer[offset + x + 1] & 0xFF;
                            }
                        }
                    }
                    // After the fast path y is already BLOCK_SIZE, so this extra row step is never
                    // read.
                    offset += imageW;
                }

                // The default threshold is the average pixel value of the block
                int average = sum >> (BLOCK_SIZE_POWER * 2);

                // Since every pixel is at least min, a threshold of min / 2 leaves such a block
                // light on its own.
                if (max - min <= MIN_DYNAMIC_RANGE) {
                    // Low contrast block: use half of the minimum, unless the
                    // weighted average of the neighbouring thresholds is higher.
                    average = min / 2;

                    // The first block row and column have no earlier neighbours and keep min / 2.
                    // The left block counts twice, for example (100 + 2*80 + 60) / 4 = 80.
                    if (h > 0 && w > 0) {
                        // Polls the top, left and top-left blocks
                        int bottomAverage =
                                (thresholds[h - 1][w] +
                                        2 * thresholds[h][w - 1] +
                                        thresholds[h - 1][w - 1]) / 4;

                        if (min < bottomAverage) {
                            average = bottomAverage;
                        }
                    }
                }

                thresholds[h][w] = average;
            }
        }
        return thresholds;
    }

    /**
     * thresholdBlocks
     *
     * Apply thresholds to each block to convert each to a binary image
     * representation, using the average of the surrounding 5x5 block thresholds.
     */
    private static void thresholdBlocks(byte[] buffer,
                                        int blockW,
                                        int blockH,
                                        int imageW,
                                        int imageH,
                                        int[][] thresholds,
                                        BitMatrix matrix) {
        int limitY = imageH - BLOCK_SIZE;
        int limitX = imageW - BLOCK_SIZE;

        for (int h = 0; h < blockH; h++) {
            int y1 = h << BLOCK_SIZE_POWER;
            if (y1 > limitY) {
                y1 = limitY;
            }

            // The window centre is clamped to [2, blockH - 3] so all five rows exist. Edge blocks
            // reuse the window of the nearest inner block.
            int h2 = clampIndex(h, 2, blockH - 3);

            for (int w = 0; w < blockW; w++) {
                int x1 = w << BLOCK_SIZE_POWER;
                if (x1 > limitX) {
                    x1 = limitX;
                }

                int w2 = clampIndex(w, 2, blockW - 3);

                int average = 0;
                for (int i = -2; i <= 2; i++) {
                    int[] block = thresholds[h2 + i];
                    average += block[w2 - 2] + block[w2 - 1] +
                            block[w2] +
                            block[w2 + 1] + block[w2 + 2];
                }
                // The threshold is the average of the 25 window thresholds.
                fillBlackBlock(buffer, x1, y1, average / 25, imageW, matrix);
            }
        }
    }

    /**
     * clampIndex
     *
     * Clamp the index into the range [min, max].
     */
    private static int clampIndex(int currentIndex, int min, int max) {
        if (currentIndex < min) {
            return min;
        }
        if (currentIndex > max) {
            return max;
        }
        return currentIndex;
    }

    private static void fillBlackBlock(byte[] buffer, int x1, int y1, int threshold, int imageW, BitMatrix matrix) {
        // Convert the block into binary bits

        int offset = y1 * imageW + x1;

        for (int y = 0; y < BLOCK_SIZE; y++) {
            for (int x = 0; x < BLOCK_SIZE; x++) {
                int pixel = buffer[offset + x] & 0xFF;
                // Pixels at or below the threshold are the ones set in the matrix.
                if (pixel <= threshold) {
                    matrix.set(x1 + x, y1 + y);
                }
            }
            offset += imageW;
        }
    }

    @Override
    public Binarizer createBinarizer(ImageSource source) {
        return new LocalThresholdBinarizer(source);
    }


    /**
     * getBlackMatrix
     *
     * Applies the local threshold algorithm to the source image.
     *
     * If the image is smaller than 40x40 pixels, the default
     * GlobalBinarizer implementation is used.
     */
    @Override
    public BitMatrix getBlackMatrix() {
        // The result is computed once per instance, and later calls return the same matrix.
        if (cachedMatrix != null) {
            return cachedMatrix;
        }

        ImageSource source = getSource();
        int width = source.getWidth();
        int height = source.getHeight();

        if (width < MINIMUM_DIMENSION || height < MINIMUM_DIMENSION) {
            this.cachedMatrix = super.getBlackMatrix();
            return this.cachedMatrix;
        }

        byte[] buffer = source.getMatrix();

        // This rounds up, so width 45 gives 6 blocks and width 40 gives 5.
        int blockW = width >> BLOCK_SIZE_POWER;
        if ((width & BLOCK_SIZE_MASK) != 0) {
            blockW++;
        }
        int blockH = height >> BLOCK_SIZE_POWER;
        if ((height & BLOCK_SIZE_MASK) != 0) {
            blockH++;
        }

        // Calculate the thresholds for each block
        int[][] thresholds = computeBlockThresholds(buffer, blockW, blockH, width, height);
        BitMatrix matrix = new BitMatrix(width, height);

        // Apply the thresholds to each block
        thresholdBlocks(buffer, blockW, blockH, width, height, thresholds, matrix);
        this.cachedMatrix = matrix;
        return this.cachedMatrix;
    }

}
