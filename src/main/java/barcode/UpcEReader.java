/*
 * Reads a six-digit UPC-E barcode from one row of bits. decodeRow finds the guard through
 * OneDReader.findGuardPattern, and decodeMiddle decodes six digits and records which ones matched
 * a pattern numbered 10 or higher. That bit pattern is looked up in PARITY_TABLE to add one digit
 * in front and one at the end. expandUpcE widens the code to twelve digits before the parent's
 * matchesExpanded sees it.
 */
package barcode;

import common.BitRow;
import scanning.BarcodeFormatException;
import scanning.BarcodeNotFoundException;
import scanning.BarcodeType;

public final class UpcEReader extends OneDReader {
   static final int[][] PARITY_TABLE = new int[][]{{56, 52, 50, 49, 44, 38, 35, 42, 41, 37}, {7, 11, 13, 14, 19, 25, 28, 21, 22, 26}};
   private static final int[] ODD_PARITY_GUARD = new int[]{1, 1, 1, 1, 1, 1};
   /**
    * Scratch widths for decodeDigit, shared by every decodeMiddle call on this reader and zeroed
    * at the start of each one.
    */
   private final int[] counters = new int[4];

   // Expands a compressed UPC-E code into its full twelve-digit form.
   public static String expandUpcE(String upcE) {
      char[] upceChars = new char[6];
      // upcE must have at least seven characters or getChars throws; characters 1 to 6 are the six
      // body digits.
      upcE.getChars(1, 7, upceChars, 0);
      StringBuilder result = new StringBuilder(12);
      result.append(upcE.charAt(0));
      char lastChar = upceChars[5];
      // The sixth body digit picks where the zeros go. Example: "01234565" has body "123456" and
      // falls to default, giving "0" + "12345" + "0000" + "6", then the eighth character "5", for
      // "012345000065".
      switch(lastChar) {
         case '0':
         case '1':
         case '2':
            result.append(upceChars, 0, 2);
            result.append(lastChar);
            result.append("0000");
            result.append(upceChars, 2, 3);
            break;
         case '3':
            result.append(upceChars, 0, 3);
            result.append("00000");
            result.append(upceChars, 3, 2);
            break;
         case '4':
            result.append(upceChars, 0, 4);
            result.append("00000");
            result.append(upceChars[4]);
            break;
         default:
            result.append(upceChars, 0, 5);
            result.append("0000");
            result.append(lastChar);
      }

      if (upcE.length() >= 8) {
         result.append(upcE.charAt(7));
      }

      return result.toString();
   }

   // Prepends the number system digit and appends the check digit encoded in the parity pattern.
   private static void appendParityDigits(StringBuilder builder, int parity) throws BarcodeNotFoundException {
      // Row 0 is searched before row 1; the row index becomes the front digit and the column the
      // end digit. For example, parity 56 is row 0 column 0, so "0" is inserted in front and "0"
      // appended. A value found in neither row throws.
      for(int system = 0; system <= 1; ++system) {
         for(int digit = 0; digit < 10; ++digit) {
            if (parity == PARITY_TABLE[system][digit]) {
               builder.insert(0, (char)(system + 48));
               builder.append((char)(digit + 48));
               return;
            }
         }
      }

      throw BarcodeNotFoundException.getInstance();
   }

   @Override
   protected boolean matchesExpanded(String text) throws BarcodeFormatException {
      return super.matchesExpanded(expandUpcE(text));
   }

   @Override
   protected int[] decodeRow(BitRow row, int rowNumber) throws BarcodeNotFoundException {
      return OneDReader.findGuardPattern(row, rowNumber, true, ODD_PARITY_GUARD);
   }

   @Override
   protected int decodeMiddle(BitRow row, int[] startRange, StringBuilder builder) throws BarcodeNotFoundException {
      int[] counters = this.counters;
      counters[3] = 0;
      counters[2] = 0;
      counters[1] = 0;
      counters[0] = 0;
      int end = row.getSize();
      int rowOffset = startRange[1];
      int parityInt = 0;

      // Stops early if the row runs out, so fewer than six digits may have been appended before
      // the parity lookup.
      for(int x = 0; x < 6 && rowOffset < end; ++x) {
         int bestMatch = OneDReader.decodeDigit(row, counters, rowOffset, OneDReader.DIGIT_PATTERNS);
         builder.append((char)(bestMatch % 10 + 48));
         int[] counterValues = counters;
         int counterCount = counterValues.length;

         // Moves rowOffset past the digit just read by adding up the counter widths decodeDigit
         // left behind.
         for(int index = 0; index < counterCount; ++index) {
            int counterValue = counterValues[index];
            rowOffset += counterValue;
         }

         if (bestMatch >= 10) {
            // Digit x sets bit 5 - x, so the first digit is the high bit: if the first three
            // digits match at 10 or above, the value is 32 + 16 + 8 = 56.
            parityInt |= 1 << 5 - x;
         }
      }

      appendParityDigits(builder, parityInt);
      return rowOffset;
   }

   BarcodeType getBarcodeFormat() {
      return BarcodeType.UPC_E;
   }
}
