/*
 * Reads a byte matrix from the bit source, passes its leading 20-byte block to rsDecoder, and
 * then, depending on the low four bits of the first byte, passes the following block in two
 * interleaved halves. The data bytes that remain, without the ec bytes, are joined into one array
 * and given to FormatInfoParser.parse along with that four-bit value. correctInterleaved writes
 * results back into the matrix in place, so each call sees the output of the ones before it.
 */
package codec.matrix;

import ga.b_2;
import ga.e_2;

import java.util.Map;

import z9.d_2;
import z9.f_2;

public final class MatrixDecoder {

    private final ia.c_2 rsDecoder;

    public MatrixDecoder() {
        this.rsDecoder = new ia.c_2(ia.a_2.o);
    }

    /**
     * dataChar 0 takes every byte from start to start + data + ec; 1 takes only even offsets and 2
     * only odd offsets, halving both counts. Example: 84 data and 40 ec bytes with dataChar 1 fill
     * 62 slots from offsets 0, 2, ..., 122 and pass 20 as the ec count.
     */
    private void correctInterleaved(byte[] matrix, int start, int dataByteNumber, int ecByteNumber,
                                    int dataChar) throws d_2 {
        int totalByteNumber = dataByteNumber + ecByteNumber;
        int totalCharNumber = (dataChar == 0 ? totalByteNumber : (totalByteNumber / 2));
        int ecCharNumber = (dataChar == 0 ? ecByteNumber : (ecByteNumber / 2));
        int divisor = dataChar == 0 ? 1 : 2;
        int[] received = new int[totalCharNumber];
        // read all bytes related
        for (int j = 0; j < totalByteNumber; j++) {
            if (dataChar == 0 || (j % 2) == dataChar - 1) {
                received[j / divisor] = (matrix[j + start] & 0xFF);
            }
        }
        try {
            // An ia.d_2 from this call reaches callers as the exception from d_2.a().
            rsDecoder.a(received, ecCharNumber);
        } catch (ia.d_2 e) {
            throw d_2.a();
        }
        // write back corrected bytes
        for (int j = 0; j < dataByteNumber; j++) {
            if (dataChar == 0 || (j % 2) == dataChar - 1) {
                matrix[j + start] = (byte) received[j / divisor];
            }
        }
    }

    public e_2 decode(b_2 bits, Map<z9.e_2, ?> hints) throws d_2, f_2 {

        BitStreamReader bitStreamReader = new BitStreamReader(bits);
        byte[] matrix = bitStreamReader.read();

        int start = 0;

        // The first block must be processed before colorNo is read, because the write-back may
        // change byte 0.
        correctInterleaved(matrix, start, 10, 10, 0);
        int colorNo = matrix[0] & 15;
        switch (colorNo) {
            case 2:
            case 3:
            case 4:
                // Both calls cover the same 124 bytes, one interleave each; start becomes 10 + 84
                // = 94, the output length.
                correctInterleaved(matrix, start + 20, 84, 40, 1);
                correctInterleaved(matrix, start + 20, 84, 40, 2);
                start += 94;
                break;
            case 5:
                // Same layout with 68 data and 56 ec bytes, giving 10 + 68 = 78 output bytes.
                correctInterleaved(matrix, start + 20, 68, 56, 1);
                correctInterleaved(matrix, start + 20, 68, 56, 2);
                start += 78;
                break;
            default:
                throw f_2.a();
        }
        // Bytes 0-9 come first, then the bytes from 20 on, skipping the first block's ec bytes at
        // 10-19; for values 2-4 that is 0-9 plus 20-103.
        byte[] contents = new byte[start];
        System.arraycopy(matrix, 0, contents, 0, 10);
        System.arraycopy(matrix, 20, contents, 10, contents.length - 10);
        return FormatInfoParser.parse(contents, colorNo);
    }

}
