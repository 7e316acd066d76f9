/*
 * Builds PDF417 barcode bit matrices from strings, and also fills other adapter roles: a Realm
 * schema migration, key factory creation, char array parceling and object release. encode reads
 * hints and turns the input into codewords: an ECI prefix, then text, byte or numeric compaction.
 * It then picks a column and row count, appends length, padding and error correction codewords,
 * and lays out each row through CodewordPattern into a ByteMatrixBuilder. Last, it rotates and
 * scales the result and passes it to toBitMatrix. The only instance state is mode, which
 * createInstance reads.
 */
package app.data.model;

import android.os.Parcel;

import androidx.fragment.app.CompactionMode;

import barcode.BarcodeFormat;
import barcode.EncodeHintType;
import barcode.Writer;

import codeword.CodewordPattern;

import com.google.zxing.WriterException;

import common.BitMatrix;
import common.CharacterSetEci;

import core.ByteMatrixBuilder;
import core.KeyInstanceFactory;
import core.ParcelConverter;
import core.Releasable;

import correction.ErrorCorrection;

import enums.CompactionSwitch;

import handlers.ResourceHandler;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Map;
import java.util.Objects;

import pdf417.Dimensions;
import pdf417.HighLevelEncoder;

import text.Codewords;

public class Pdf417Writer implements RealmMigration, ResourceHandler, Writer, in.Encoder, KeyInstanceFactory, ParcelConverter {

    /**
     * Copies a row-major byte matrix into a BitMatrix with a quietZone border on every side,
     * setting a bit only where a cell equals 1. Rows are written bottom up: with quietZone 30 and
     * three input rows the output is 63 high, input row 0 lands on output row 32 and row 2 on row
     * 30, so the image is flipped vertically.
     */
    public static BitMatrix toBitMatrix(byte[][] input, int quietZone) {
        BitMatrix output = new BitMatrix(
                input[0].length + 2 * quietZone,
                input.length + 2 * quietZone);
        int bitCount = output.bits.length;
        for (int i = 0; i < bitCount; i++) {
            output.bits[i] = 0;
        }
        for (int inputY = 0, outputY = output.height - quietZone - 1; inputY < input.length; inputY++, outputY--) {
            byte[] inputRow = input[inputY];
            for (int inputX = 0; inputX < input[0].length; inputX++) {
                // zxing byte matrix is row major
                if (inputRow[inputX] == 1) {
                    output.set(inputX + quietZone, outputY);
                }
            }
        }
        return output;
    }

    /**
     * Rotates a quarter turn clockwise: cell [row][column] moves to [column][rows - 1 - row], so a
     * 2 by 3 input becomes 3 by 2 and its top-left cell ends up top-right. Every row must be as
     * long as row 0.
     */
    public static byte[][] rotateMatrix(byte[][] matrix) {
        byte[][] newAnswer = new byte[matrix[0].length][matrix.length];
        for (int row = 0; row < matrix.length; row++) {
            int newColumn = matrix.length - row - 1;
            for (int column = 0; column < matrix[0].length; column++) {
                newAnswer[column][newColumn] = matrix[row][column];
            }
        }
        return newAnswer;
    }

    /**
     * Chooses what createInstance builds: 6 selects a KeyFactory, any other value a
     * KeyPairGenerator.
     */
    public final int mode;

    public Pdf417Writer(int mode) {
        this.mode = mode;
    }

    /**
     * A null provider means the lookup goes through the installed providers; otherwise only the
     * given provider is asked. Either path throws NoSuchAlgorithmException when the algorithm is
     * not available.
     */
    @Override
    public Object createInstance(String transformation, Provider providerInstance) throws NoSuchAlgorithmException {
        switch (mode) {
            case 6:
                return createKeyFactory(transformation, providerInstance);
            default:
                return createKeyPairGenerator(transformation, providerInstance);
        }
    }

    private Object createKeyFactory(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        if (provider == null) {
            return KeyFactory.getInstance(algorithm);
        } else {
            return KeyFactory.getInstance(algorithm, provider);
        }
    }

    private Object createKeyPairGenerator(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        if (provider != null) {
            return KeyPairGenerator.getInstance(algorithm, provider);
        } else {
            return KeyPairGenerator.getInstance(algorithm);
        }
    }

    /**
     * Reads what writeToParcel wrote, a length int followed by that many chars. A length of -1
     * gives null and 0 gives an empty array, so null and empty stay distinct.
     */
    @Override
    public Object readFromParcel(Parcel dest) {
        char[] array;
        int length = dest.readInt();
        if (length == -1) {
            array = null;
        } else {
            array = new char[length];
            dest.readCharArray(array);
        }
        return array;
    }

    /**
     * Upgrades one version at a time. Each step runs only when oldVersion equals its number and
     * then bumps oldVersion, so a realm at 0 passes through every step in order, while one at 4
     * runs only the last two. A step whose class is absent is skipped, but the version still
     * advances. The final step does not bump, so a step appended after it must add that increment.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0) {
            RealmObjectSchema runSchema = schema.get("RORunActivity");
            if (runSchema != null) {
                runSchema.addField("notes", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 1) {
            RealmObjectSchema preferenceSchema = schema.get("ROUserPreference");
            if (preferenceSchema != null) {
                preferenceSchema.renameField("isIndoor", "isStopwatch");
            }
            oldVersion++;
        }
        if (oldVersion == 2) {
            RealmObjectSchema userSchema = schema.get("ROUser");
            if (userSchema != null) {
                userSchema.addField("isLogEnabled", Boolean.TYPE);
            }
            oldVersion++;
        }
        if (oldVersion == 3) {
            RealmObjectSchema userSchema = schema.get("RORunActivity");
            if (userSchema != null) {
                userSchema.addField("isCloudStorageSync", Boolean.TYPE);
            }
            oldVersion++;
        }
        if (oldVersion == 4) {
            RealmObjectSchema userSchema = schema.get("ROUser");
            if (userSchema != null) {
                userSchema.addField("isAdmin", Boolean.TYPE);
            }
            oldVersion++;
        }
        if (oldVersion == 5) {
            RealmObjectSchema preferencesSchema = schema.get("ROUserPreference");
            if (preferencesSchema != null) {
                preferencesSchema
                        .addField("livestreamEnabled", Boolean.TYPE)
                        .addField("livestreamURL", String.class);
            }
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    /**
     * Throws WriterException when the codewords fit no allowed dimensions, exceed 929 codewords,
     * carry an ECI number of 811800 or more, or hold a character the charset cannot encode inside
     * a byte run.
     */
    @Override
    public BitMatrix encode(String input, BarcodeFormat format, int width, int height, Map hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        // These defaults apply when hints are null or lack a key: full rows with a right
        // indicator, compaction 1, 2 to 30 columns and rows, a 30-cell margin and error correction
        // level 2.
        boolean isCompact = false;
        int compaction = 1;
        int arbitraryMinCols = 2;
        int arbitraryMaxCols = 30;
        int arbitraryMinRows = 2;
        int arbitraryMaxRows = 30;
        int margin = 30;
        int errorCorrection = 2;
        Charset encoding = null;

        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                isCompact = Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString());
            }

            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                compaction = CompactionMode.parse(hints.get(EncodeHintType.PDF417_COMPACTION).toString());
            }

            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                // a dimensions hint replaces every column and row bound
                Dimensions dimensions = Objects.requireNonNull((Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS));
                arbitraryMinCols = dimensions.getMinCols();
                arbitraryMaxCols = dimensions.getMaxCols();
                arbitraryMinRows = dimensions.getMinRows();
                arbitraryMaxRows = dimensions.getMaxRows();
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // Margin and level are parsed from their text, so a non-numeric value throws
                // NumberFormatException.
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrection = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
        }
        // This count reserves room during the dimension search; the same count is computed again
        // as ecCount when the codewords are generated.
        int errorCorrectionCodeWords = ErrorCorrection.numCodewords(errorCorrection);

        StringBuilder highLevel = new StringBuilder(input.length());
        // With no charset hint the encoder's default is used, and no ECI prefix is written; a hint
        // equal to the default writes none either.
        if (encoding == null) {
            encoding = HighLevelEncoder.DEFAULT_ENCODING;
        } else if (!HighLevelEncoder.DEFAULT_ENCODING.equals(encoding)) {
            // ECI designator for a non-default character set
            CharacterSetEci eci = (CharacterSetEci) CharacterSetEci.NAME_TO_ECI.get(encoding.name());
            // A charset with no ECI entry adds no prefix. Below 900 the value follows 927
            // directly. Below 810900 it follows 926 as two codewords, value / 900 - 1 and value %
            // 900, so 1000 becomes 0 and 100.
            if (eci != null) {
                int eciValue = eci.values[0];
                if (eciValue >= 0 && eciValue < 900) {
                    highLevel.append((char) 927);
                    highLevel.append((char) eciValue);
                } else if (eciValue < 810900) {
                    highLevel.append((char) 926);
                    highLevel.append((char) (eciValue / 900 - 1));
                    highLevel.append((char) (eciValue % 900));
                } else {
                    // ECI numbers of 811800 or more are rejected; values from 810900 up to that
                    // bound take the 925 prefix.
                    if (eciValue >= 811800) {
                        throw new WriterException("ECI number not in valid range from 0..811799, but was " + eciValue);
                    }
                    highLevel.append((char) 925);
                    highLevel.append((char) (810900 - eciValue));
                }
            }
        }

        int length = input.length();
        // Case 1 encodes the whole input as text, case 2 as bytes in the chosen charset, and case
        // 3 as digits after codeword 902; any other case picks a compaction per run.
        switch (CompactionSwitch.caseOf(compaction)) {
            case 1:
                HighLevelEncoder.encodeText(input, 0, length, highLevel, 0);
                break;
            case 2: {
                // Bytes come from the chosen charset, so a multi-byte charset gives more bytes
                // than characters.
                byte[] bytes = input.getBytes(encoding);
                HighLevelEncoder.encodeBinary(bytes, 0, bytes.length, 1, highLevel);
                break;
            }
            case 3:
                highLevel.append((char) 902);
                HighLevelEncoder.encodeNumeric(input, 0, length, highLevel);
                break;
            default: {
                // automatic: numeric for long digit runs, bytes for short text runs, text otherwise
                int encodingMode = 0;
                int textSubMode = 0;
                int position = 0;
                while (position < length) {
                    // Counts the digits that start at position; a run of 13 or more goes to
                    // numeric compaction.
                    int digitCount = 0;
                    int digitIndex = position;
                    char digitChar = input.charAt(position);
                    while (HighLevelEncoder.isDigit(digitChar) && digitIndex < length) {
                        digitCount++;
                        if (++digitIndex < length) {
                            digitChar = input.charAt(digitIndex);
                        }
                    }
                    if (digitCount >= 13) {
                        highLevel.append((char) 902);
                        HighLevelEncoder.encodeNumeric(input, position, digitCount, highLevel);
                        position += digitCount;
                        encodingMode = 2;
                        textSubMode = 0;
                        continue;
                    }

                    // Extends the text run over tab, LF, CR and printable ASCII 32 to 126. Digit
                    // runs shorter than 13 stay inside the text run; reaching 13 digits moves
                    // textIndex back to the start of that run, so numeric compaction can take it
                    // on the next pass.
                    int textIndex = position;
                    while (textIndex < length) {
                        char textChar = input.charAt(textIndex);
                        int numericCount = 0;
                        while (numericCount < 13 && HighLevelEncoder.isDigit(textChar) && textIndex < length) {
                            numericCount++;
                            if (++textIndex < length) {
                                textChar = input.charAt(textIndex);
                            }
                        }
                        if (numericCount >= 13) {
                            textIndex -= numericCount;
                            break;
                        }
                        if (numericCount > 0) {
                            continue;
                        }
                        textChar = input.charAt(textIndex);
                        boolean isText = textChar == '\t' || textChar == '\n' || textChar == '\r'
                                || (textChar >= ' ' && textChar <= '~');
                        if (!isText) {
                            break;
                        }
                        textIndex++;
                    }
                    int textCount = textIndex - position;

                    // Text runs shorter than 5 characters go out as bytes, unless the whole input
                    // is digits: for "123", digitCount equals length, so it stays text even though
                    // textCount is 3.
                    if (textCount < 5 && digitCount != length) {
                        CharsetEncoder charsetEncoder = encoding.newEncoder();
                        int binaryIndex;
                        // The byte run extends until a 13-digit run starts or the input ends, and
                        // it throws on the first character the charset encoder cannot encode.
                        for (binaryIndex = position; binaryIndex < length; binaryIndex++) {
                            char binaryChar = input.charAt(binaryIndex);
                            int numericCount = 0;
                            while (numericCount < 13 && HighLevelEncoder.isDigit(binaryChar)) {
                                numericCount++;
                                int next = binaryIndex + numericCount;
                                if (next >= length) {
                                    break;
                                }
                                binaryChar = input.charAt(next);
                            }
                            if (numericCount >= 13) {
                                break;
                            }
                            char current = input.charAt(binaryIndex);
                            if (!charsetEncoder.canEncode(current)) {
                                throw new WriterException("Non-encodable character detected: " + current
                                        + " (Unicode: " + (int) current + ")");
                            }
                        }
                        int binaryCount = binaryIndex - position;
                        // A zero-length run would leave position unchanged and loop forever, so at
                        // least one character is always taken.
                        if (binaryCount == 0) {
                            binaryCount = 1;
                        }
                        int binaryEnd = position + binaryCount;
                        byte[] bytes = input.substring(position, binaryEnd).getBytes(encoding);
                        // A single byte while in text mode is written without changing
                        // encodingMode, so the text after it needs no switch codeword; longer runs
                        // switch to byte mode.
                        if (bytes.length == 1 && encodingMode == 0) {
                            // single byte shifted from text mode
                            HighLevelEncoder.encodeBinary(bytes, 0, 1, 0, highLevel);
                        } else {
                            HighLevelEncoder.encodeBinary(bytes, 0, bytes.length, encodingMode, highLevel);
                            encodingMode = 1;
                            textSubMode = 0;
                        }
                        position = binaryEnd;
                        continue;
                    }

                    // Returning to text after byte or numeric compaction emits 900 and restarts
                    // the text submode.
                    if (encodingMode != 0) {
                        highLevel.append((char) 900);
                        encodingMode = 0;
                        textSubMode = 0;
                    }
                    textSubMode = HighLevelEncoder.encodeText(input, position, textCount, highLevel, textSubMode);
                    position += textCount;
                }
                break;
            }
        }
        String result = highLevel.toString();

        int moduleHeight = 4;
        float aspectRatio = 0.357f;
        int inputLength = result.length();
        float bestRatio = 0;
        int[] dim = null;
        // Tries each column count and keeps the shape whose ratio is closest to 3. rows is the
        // ceiling of (inputLength + 1 + errorCorrectionCodeWords) / cols: with a total of 20 and 5
        // columns the first guess is 5, and since 25 >= 25 it drops to 4; with a total of 19 the
        // guess of 4 stays.
        for (int cols = arbitraryMinCols; cols <= arbitraryMaxCols; cols++) {
            int rows = (inputLength + 1 + errorCorrectionCodeWords) / cols + 1;  // +1 for symbol length CW
            // Number of rows required to include the errorCorrectionCodeWords and symbol length CW
            if (cols * rows >= (inputLength + 1 + errorCorrectionCodeWords + cols)) {
                rows--;
            }
            // Rows only shrink as columns grow, so once below the minimum, no later column count
            // can fit.
            if (rows < arbitraryMinRows) {
                break;
            }
            if (rows > arbitraryMaxRows) {
                continue;
            }
            float ratio = ((17 * cols + 69) * aspectRatio) / (rows * 2.0f);
            // Ties replace the earlier pick, so among equal ratios the widest column count wins.
            if (dim == null || !(Math.abs(ratio - 3) > Math.abs(bestRatio - 3))) {
                dim = new int[]{cols, rows};
                bestRatio = ratio;
            }
        }

        // When every column count was skipped, the minimum bounds are used only if even the
        // minimum column count needs fewer rows than the minimum; otherwise encoding fails.
        if (dim == null) {
            int rows = (inputLength + 1 + errorCorrectionCodeWords) / arbitraryMinCols + 1;
            if (arbitraryMinCols * rows >= (inputLength + 1 + errorCorrectionCodeWords + arbitraryMinCols)) {
                rows--;
            }
            if (rows < arbitraryMinRows) {
                dim = new int[]{arbitraryMinCols, arbitraryMinRows};
            }
        }
        if (dim == null) {
            throw new WriterException("Unable to fit message in columns");
        }
        int cols = dim[0];
        int rows = dim[1];

        // pad makes the length codeword, data, padding and error correction exactly fill cols *
        // rows. With 4 by 5 = 20 cells, 8 error correction codewords and 7 data codewords, pad is
        // 20 - 8 - 7 - 1 = 4.
        int available = cols * rows - errorCorrectionCodeWords;
        int pad;
        if (available > inputLength + 1) {
            pad = available - inputLength - 1;
        } else {
            pad = 0;
        }
        // The 929 limit is checked only after dimensions are chosen, and the message reports
        // input.length(), the character count, rather than the codeword count.
        if (inputLength + errorCorrectionCodeWords + 1 > 929) {
            throw new WriterException("Encoded message contains too many code words, message too big (" +
                    input.length() + " bytes)");
        }
        // The leading codeword counts itself, the data and the padding, 7 + 4 + 1 = 12 in the
        // example above; the padding is made of 900 codewords.
        result = ((char) (inputLength + pad + 1)) + result;
        StringBuilder padding = new StringBuilder();
        for (int i = 0; i < pad; i++) {
            padding.append((char) 900);
        }
        result += padding.toString();

        // error correction codewords computed modulo 929
        int ecCount = ErrorCorrection.numCodewords(errorCorrection);
        char[] ecCodewords = new char[ecCount];
        int resultLength = result.length();
        // Divides the codewords by the level's coefficients modulo 929, shifting ecCodewords one
        // place per input codeword; ecCodewords starts as all zeros.
        for (int i = 0; i < resultLength; i++) {
            char codeword = result.charAt(i);
            int t1 = (codeword + ecCodewords[ecCount - 1]) % 929;
            for (int j = ecCount - 1; j > 0; j--) {
                int t2 = 929 - ErrorCorrection.COEFFICIENTS[errorCorrection][j] * t1 % 929;
                ecCodewords[j] = (char) ((ecCodewords[j - 1] + t2) % 929);
            }
            ecCodewords[0] = (char) ((929 - t1 * ErrorCorrection.COEFFICIENTS[errorCorrection][0] % 929) % 929);
        }
        StringBuilder ecBuilder = new StringBuilder(ecCount);
        // Reads the remainder from its highest index down and replaces each nonzero value v with
        // 929 - v, giving the negated remainder modulo 929.
        for (int j = ecCount - 1; j >= 0; j--) {
            if (ecCodewords[j] != 0) {
                ecCodewords[j] = (char) (929 - ecCodewords[j]);
            }
            ecBuilder.append(ecCodewords[j]);
        }
        String resultWithEC = ecBuilder.toString();

        ByteMatrixBuilder resultMatrix = new ByteMatrixBuilder(rows, cols);
        String finalString = Codewords.combine(result, resultWithEC);
        int codewordPos = 0;
        // Each row writes a fixed 17-cell pattern, a left indicator, then cols codewords from
        // finalString in order. It ends with a right indicator and an 18-cell pattern, or, for
        // compact symbols, with a single cell. rowNum % 3 selects the pattern table, so the rows
        // cycle through three tables.
        for (int rowNum = 0; rowNum < rows; rowNum++) {
            int patternMirrorNum = rowNum % 3;
            resultMatrix.index++;
            CodewordPattern.write(0x1fea8, 17, resultMatrix.getIndex());

            int left;
            int right;
            // Indicators combine rows, cols and the error correction level, offset by 30 for each
            // group of three rows. With 10 rows, 5 columns and level 2: row 0 gives left 3 and
            // right 4, row 1 left 6 and right 3, row 2 left 4 and right 6, and row 3 left 33.
            if (patternMirrorNum == 0) {
                left = 30 * (rowNum / 3) + (rows - 1) / 3;
                right = 30 * (rowNum / 3) + cols - 1;
            } else if (patternMirrorNum == 1) {
                left = 30 * (rowNum / 3) + errorCorrection * 3 + (rows - 1) % 3;
                right = 30 * (rowNum / 3) + (rows - 1) / 3;
            } else {
                left = 30 * (rowNum / 3) + cols - 1;
                right = 30 * (rowNum / 3) + errorCorrection * 3 + (rows - 1) % 3;
            }

            CodewordPattern.write(CodewordPattern.PATTERNS[patternMirrorNum][left], 17, resultMatrix.getIndex());

            for (int i = 0; i < cols; i++) {
                CodewordPattern.write(CodewordPattern.PATTERNS[patternMirrorNum][(int) finalString.charAt(codewordPos++)], 17, resultMatrix.getIndex());
            }

            if (isCompact) {
                CodewordPattern.write(0x3fa29, 1, resultMatrix.getIndex());
            } else {
                CodewordPattern.write(CodewordPattern.PATTERNS[patternMirrorNum][right], 17, resultMatrix.getIndex());
                CodewordPattern.write(0x3fa29, 18, resultMatrix.getIndex());
            }
        }
        byte[][] finalMatrix = resultMatrix.toMatrix(1, moduleHeight);

        boolean transposed = false;
        // Rotates when the requested box is portrait and the symbol is not, or the reverse, and
        // records this so the scaled copy is rotated too.
        if ((height > width) != (finalMatrix[0].length < finalMatrix.length)) {
            finalMatrix = rotateMatrix(finalMatrix);
            transposed = true;
        }
        // Takes the smaller whole-number fit: a 100 by 40 symbol in a 450 by 130 box gives scaleX
        // 4 and scaleY 3, so scale is 3 and each cell becomes 3 by 12.
        int scaleX = width / finalMatrix[0].length;
        int scaleY = height / finalMatrix.length;
        int scale = scaleX < scaleY ? scaleX : scaleY;

        if (scale > 1) {
            // Rebuilds from the builder instead of scaling finalMatrix, so it must be rotated
            // again when transposed; scale << 2 keeps the 1:4 cell proportion of the unscaled
            // matrix.
            byte[][] scaledMatrix = resultMatrix.toMatrix(scale, scale << 2);
            if (transposed) {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }

            // margin is added in cells of the already scaled matrix, so it does not grow with
            // scale.
            return toBitMatrix(scaledMatrix, margin);
        }
        return toBitMatrix(finalMatrix, margin);
    }

    /**
     * Writes a length int, -1 for null, then the chars, in the order readFromParcel reads them.
     * obj must be a char[] or null, or the cast throws ClassCastException.
     */
    @Override
    public void writeToParcel(Object obj, Parcel dest) {
        char[] value = (char[]) obj;
        if (value == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(value.length);
            dest.writeCharArray(value);
        }
    }

    /**
     * object must implement Releasable; anything else throws ClassCastException before destroy
     * runs.
     */
    @Override
    public void release(Object object) {
        Releasable releasable = (Releasable) object;
        releasable.destroy();
    }
}
