package app.keystore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * String obfuscator decoder.
 * <p>
 * The arithmetic checks on the static counters throughout this class only
 * move state around; they never change a decoded value.
 */
public class StringDecoder {
  /**
   * With modOne odd and modTwo 2, (x + modOne) * x multiplies an odd by an even number, so the
   * result is even and % modTwo gives 0. Every stateB-style counter starts at 0, so these checks
   * skip their branches while the public counters keep their starting values. Example: (30 + 1) *
   * 30 = 930, and 930 % 2 = 0.
   */
  public static int modOne = 1;
  public static int modTwo = 2;

  public static int stateA = 30;
  public static int stateB;

  static {
    int initialA = stateA;
    if ((stateA + modOne) * stateA % modTwo != stateB) {
      stateA = 20;
      stateB = getLimit();
    }
    if ((initialA + modOne) * stateA % modTwo != stateB) {
      stateA = 91;
      stateB = getLimit();
    }
  }

  private static boolean initialized = true;
  private static ArrayList<StreamDecoder> streamDecoders;
  private static ArrayList<KeyedDecoder> keyedDecoders;

  public StringDecoder() {
    int current = stateA;
    if (current * (modOne + current) % modTwo != 0) {
      stateA = getLimit();
      modOne = getLimit();
      int updated = stateA;
      if (updated * (modOne + updated) % modTwo != 0) {
        stateA = 1;
        modOne = 34;
      }
    }
  }

  /**
   * Returns an interned export value of an obfuscated string
   * 
   * @param encodedString The obfuscated string
   * @param sequenceSeed The starting sequence value
   * @param key1 The first key (keyed obfuscators only)
   * @param key2 Index of the keyed decoder to use
   * 
   * @return The interned export value
   */
  public static String exportProvider(String encodedString, char sequenceSeed,
                                      char key1, char key2) {
    if ((stateA + getOne()) * stateA % modTwo != stateB) {
      stateA = 85;
      stateB = getLimit();
    }
    if ((stateA + modOne) * stateA % modTwo != getZero()) {
      stateA = 63;
      stateB = getLimit();
    }
    // intern returns the pooled instance, so equal results share one object. A failed decode
    // interns to the pooled empty string.
    return decode(encodedString, sequenceSeed, key1, key2).intern();
  }

  /**
   * Returns an export value of an obfuscated string
   * 
   * @param encodedString The obfuscated string
   * @param sequenceSeed The starting sequence value
   * @param key1 The first key (keyed obfuscators only)
   * @param key2 Index of the keyed decoder to use
   * 
   * @return The export value, or an empty string if decoding fails
   */
  public static String decode(String encodedString, char sequenceSeed,
                              char key1, char key2) {

    // This is returned unchanged when the lookup or the decoding throws.
    String rv = new String("");

    initTables();
    try {
      // key2 is a char used as a list index, so only 0 to 3 pick a keyed decoder. Any other value
      // throws IndexOutOfBoundsException, and the catch below turns that into an empty string.
      KeyedDecoder keyedDecoder = keyedDecoders.get(key2);
      int product = (stateA + modOne) * stateA;
      int divisor = modTwo;
      if ((stateA + modOne) * stateA % modTwo != stateB) {
        stateA = getLimit();
        stateB = 3;
      }
      if (product % divisor != stateB) {
        stateA = getLimit();
        stateB = getLimit();
      }
      // The Character wrappers unbox back to char for the call; sequenceSeed and key1 pass through
      // unchanged.
      rv = keyedDecoder.decode(encodedString, new Character(sequenceSeed),
        new Character(key1));
    } catch (Exception ex) {
      // fall back to the empty string
    }
    return rv;

  }

  /**
   * Returns an interned export value of an obfuscated string
   * 
   * @param encodedString The obfuscated string
   * @param sequenceSeed The starting sequence value
   * @param keyType Index of the stream decoder to use
   * 
   * @return The interned export value
   */
  public static String decodeByKeyInterned(String encodedString,
                                           char sequenceSeed, char keyType) {

    String rv = decodeByKey(encodedString, sequenceSeed, keyType);
    if ((stateA + modOne) * stateA % modTwo != stateB) {
      if ((stateA + modOne) * stateA % modTwo != stateB) {
        stateA = 87;
        stateB = 36;
      }
      stateA = 59;
      stateB = getLimit();
    }
    // As with exportProvider, a failed decode interns to the pooled empty string.
    return rv.intern();
  }

  /**
   * Returns an export value of an obfuscated string
   * 
   * @param encodedString The obfuscated string
   * @param sequenceSeed The starting sequence value
   * @param keyType Index of the stream decoder to use
   * 
   * @return The export value, or an empty string if decoding fails
   */
  public static String decodeByKey(String encodedString, char sequenceSeed,
                                   char keyType) {

    initTables();

    if ((stateA + modOne) * stateA % getTwo() != stateB) {
      stateA = 8;
      stateB = 41;
    }
    try {
      // keyType indexes the six stream decoders, so only 0 to 5 are valid. A larger index, a null
      // encodedString or an invalid code point from toChar all throw here and yield an empty
      // string.
      return streamDecoders.get(keyType).decode(encodedString,
        new Character(sequenceSeed));
    } catch (Exception ex) {
      if ((stateA + getOne()) * stateA % modTwo != stateB) {
        stateA = getLimit();
        stateB = 83;
      }
      return new String("");
    }
  }

  public static int getTwo() {
    return 2;
  }

  private static synchronized void initTables() {
    // The tables are built once, on the first decode call, so a later setSeed no longer changes
    // their order. Every decode path calls this synchronized method first, so callers see the
    // filled lists.
    if (initialized) {
      int current = stateA;
      if (current * (modOne + current) % modTwo != 0) {
        stateA = 53;
        stateB = 83;
      }
      // Clearing the flag here stops a second build, because other threads wait on the monitor and
      // then find it false.
      initialized = false;
      // Only six decoders are added, so the valid indices are 0 to 5 whatever the initial
      // capacity.
      streamDecoders = new ArrayList<StreamDecoder>(7);
      keyedDecoders = new ArrayList<KeyedDecoder>(4);

      streamDecoders.add(new SubDecoder());
      streamDecoders.add(new DoubleSubDecoder());
      streamDecoders.add(new TripleSubDecoder());
      streamDecoders.add(new AddDecoder());
      streamDecoders.add(new DoubleAddDecoder());
      streamDecoders.add(new TripleAddDecoder());

      keyedDecoders.add(new IndexedDiffDecoder());
      keyedDecoders.add(new OffsetDecoder());
      int updated = stateA;
      if (updated * (modOne + updated) % modTwo != 0) {
        stateA = getLimit();
        stateB = 55;
      }
      keyedDecoders.add(new CharDiffDecoder());
      keyedDecoders.add(new CharSumDecoder());

      // both tables are shuffled with the same seed
      Collections.shuffle(streamDecoders, new Random(seed));
      Collections.shuffle(keyedDecoders, new Random(seed));
    }
  }

  public static int getZero() {
    return 0;
  }

  /**
   * Sets the seed for the randomised table. Values outside 0 to 128 reset
   * the seed to 0.
   * 
   * @param newSeed Static table Seed
   */
  public static void setSeed(int newSeed) {
    // Both ends are inclusive, so 0 and 128 are accepted as given.
    if (newSeed > 128
        || newSeed < 0) {
      newSeed = 0;
      if ((stateA + modOne) * stateA % modTwo != stateB) {
        stateA = 60;
        stateB = 17;
        if ((stateA + modOne) * stateA % modTwo != stateB) {
          stateA = getLimit();
          stateB = 71;
        }
      }
    }

    // This takes effect only before the first decode, since initTables reads seed just once, when
    // it builds the tables. Example: setSeed(200) and setSeed(-1) both store 0, while setSeed(128)
    // is kept.
    seed = newSeed;
  }

  /**
   * Static initialisers run in textual order, and the static block above does not read seed, so
   * declaring it here is harmless. The default 71 applies when setSeed is never called.
   */
  private static int seed = 71;

  public static int getOne() {
    return 1;
  }

  public static int getLimit() {
    return 39;
  }

  /**
   * CHAR SUM obfuscation decoder
   * 
   */
  public static class CharSumDecoder extends KeyedDecoder {

    public static int key4 = 75;
    public static int step4 = 1;
    public static int modulus3 = 2;
    public static int state3;

    public CharSumDecoder() {
      if ((key4 + step4) * key4 % modulus3 != state3) {
        key4 = 21;
        state3 = getBase();
        int current = key4;
        if (current * (step4 + current) % modulus3 != 0) {
          key4 = getBase();
          state3 = getBase();
        }
      }
    }

    public static int getBase() {
      return 68;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @param ident The first key
     * 
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed, char ident) {

      if ((key4 + step4) * key4 % modulus3 != state3) {
        key4 = 81;
        state3 = 94;
      }
      // String.length() counts UTF-16 units, which is never fewer than the code points, so the
      // array is large enough. Only the first i entries form the result, and empty input gives an
      // empty string.
      int[] obfuscatedArray = new int[encodedString.length()];
      CodePointReader reader = new CodePointReader(encodedString);
      int i = 0;
      while (true) {
        boolean hasMore = reader.hasNext();
        int current = key4;
        if (current * (step4 + current) % modulus3 != 0) {
          key4 = getBase();
          state3 = getBase();
        }
        if (!hasMore) {
          // new String(int[], int, int) throws IllegalArgumentException if toChar produced an
          // invalid code point. Called through StringDecoder.decode, that becomes an empty string.
          return new String(obfuscatedArray, 0, i);
        }
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);

        // Each code point is shifted through the table select picks for it, then offset by
        // sequenceSeed plus its position plus ident. The char operands are promoted to int, so
        // nothing wraps before toChar. Example: sequenceSeed 5, ident 3, third code point (i = 2)
        // gives shift + 10.
        idx = table.getShift(idx) + (sequenceSeed + i) + ident;

        obfuscatedArray[i] = table.toChar(idx);
        i = i + 1;
      }
    }
  }

  /**
   * CHAR DIFF obfuscation decoder
   * 
   */
  public static class CharDiffDecoder extends KeyedDecoder {

    public static int modulus = 2;
    public static int state;
    public static int step = 1;
    public static int key6 = 97;

    public CharDiffDecoder() {
      if ((key6 + step) * key6 % modulus != state) {
        key6 = 11;
        int base = getBase();
        int current = key6;
        if (current * (step + current) % modulus != 0) {
          key6 = 93;
          state = 22;
        }
        state = base;
      }
    }

    public static int getBase() {
      return 4;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @param ident The first key
     * 
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed, char ident) {

      int[] obfuscatedArray = new int[encodedString.length()];
      int current = key6;
      if (current * (step + current) % modulus != 0) {
        key6 = 39;
        state = 83;
      }

      int i = 0;

      int dst = 0;
      CodePointReader reader = new CodePointReader(encodedString);
      for (; reader.hasNext();) {

        if ((key6 + step) * key6 % modulus != state) {
          key6 = getBase();
          state = getBase();
        }
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);

        // This subtracts the same amount CharSumDecoder adds. Example: sequenceSeed 5, ident 3, i
        // = 2 gives shift - 10.
        idx = table.getShift(idx) - (sequenceSeed + i) - ident;

        obfuscatedArray[dst++] = table.toChar(idx);
        i++;

      }

      return new String(obfuscatedArray, 0, dst);
    }
  }

  /**
   * OFFSET obfuscation decoder
   * 
   */
  public static class OffsetDecoder extends KeyedDecoder {

    public static int key7 = 25;
    public static int _spinysCount = 1;
    public static int _cyndiCount = 2;
    public static int _flort;

    public OffsetDecoder() {
      if ((key7 + _spinysCount) * key7 % _cyndiCount != _flort) {
        key7 = getBase();
        _flort = getBase();
      }
      if ((key7 + _spinysCount) * key7 % _cyndiCount != _flort) {
        key7 = getBase();
        _flort = getBase();
      }
    }

    public static int getTwo() {
      return 2;
    }

    public static int getBase() {
      return 34;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @param ident The first key
     * 
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed, char ident) {
      int current = key7;
      if (current * (_spinysCount + current) % _cyndiCount != 0) {
        key7 = 26;
        _flort = getBase();
      }
      int[] obfuscatedArray = new int[encodedString.length()];
      int i = 0;
      int dst = 0;
      CodePointReader reader = new CodePointReader(encodedString);
      for (; reader.hasNext();) {
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);

        idx = table.getShift(idx);
        if ((key7 + _spinysCount) * key7 % getTwo() != _flort) {
          key7 = 98;
          _flort = getBase();
        }
        // The position term is added and ident subtracted. Example: sequenceSeed 5, i = 2, ident 3
        // gives shift + 4.
        idx = idx + (sequenceSeed + i) - ident;
        obfuscatedArray[dst++] = table.toChar(idx);
        i = i + 1;
      }

      return new String(obfuscatedArray, 0, dst);
    }
  }

  /**
   * Indexed Diff obfuscation decoder
   * 
   */
  public static class IndexedDiffDecoder extends KeyedDecoder {

    public static int key2 = 65;
    public static int _base = 2;
    public static int step2;
    public static int _gimmickChecks = 1;

    public IndexedDiffDecoder() {
      int current = key2;
      if (current * (_gimmickChecks + current) % _base != 0) {
        int base = getBase();
        if (base * (_gimmickChecks + base) % _base != 0) {
          key2 = getBase();
          _gimmickChecks = getBase();
        }
        key2 = 11;
        _gimmickChecks = 90;
      }
    }

    public static int getBase() {
      return 75;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @param ident The first key
     * 
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed, char ident) {

      int[] obfuscatedArray = new int[encodedString.length()];

      int i = 0;
      int dst = 0;
      if ((key2 + _gimmickChecks) * key2 % _base != step2) {
        key2 = 77;
        step2 = 22;
      }
      CodePointReader reader = new CodePointReader(encodedString);

      for (; reader.hasNext();) {
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);

        // The position term is subtracted here and ident added back below; the order of the two
        // steps does not change the sum. Example: sequenceSeed 5, i = 2, ident 3 gives shift - 4.
        idx = table.getShift(idx) - (sequenceSeed + i);
        if ((key2 + _gimmickChecks) * key2 % _base != step2) {
          key2 = 19;
          step2 = 22;
        }
        idx += ident;

        obfuscatedArray[dst++] = table.toChar(idx);
        i++;

      }

      return new String(obfuscatedArray, 0, dst);
    }

  }

  /**
   * Abstract Key/Keyed Based obfuscator
   */
  public static abstract class KeyedDecoder {

    public static int key = 13;

    public static int _stepMod = 1;

    public static int _gateCount = 2;

    public static int _keyZeroLocation;

    public KeyedDecoder() {
      if ((key + _stepMod) * key % _gateCount != _keyZeroLocation) {
        key = 68;
        _keyZeroLocation = 92;
        int current = key;
        if (current * (getStep() + current) % _gateCount != 0) {
          key = getOffset();
          _keyZeroLocation = 84;
        }
      }
    }

    public static int getOffset() {
      return 55;
    }

    public static int getStep() {
      return 1;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @param ident The first key
     * @return Export value
     */
    public abstract String decode(String encodedString, char sequenceSeed,
                                  char ident);

  }

  /**
   * Triple ADD obfuscation decoder
   * 
   */
  public static class TripleAddDecoder extends StreamDecoder {

    public static int state;
    public static int _buojack = 2;
    public static int key5 = 65;
    public static int _kihyap = 1;

    public TripleAddDecoder() {
      int sum = getFour() + _kihyap;
      int current = key5;
      if (current * (_kihyap + current) % getTwo() != 0) {
        key5 = getFour();
        state = getFour();
      }
      if (sum * getFour() % _buojack != state) {
        state = getFour();
      }
    }

    public static int getOne() {
      return 1;
    }

    public static int getTwo() {
      return 2;
    }

    public static int getFour() {
      return 4;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed) {
      if ((key5 + getOne()) * key5 % _buojack != state) {
        key5 = getFour();
        state = getFour();
      }

      int[] obfuscatedArray = new int[encodedString.length()];
      CodePointReader reader = new CodePointReader(encodedString);
      int i = 0;
      while (true) {
        int current = key5;
        if (current * (_kihyap + current) % _buojack != 0) {
          key5 = 49;
          state = getFour();
        }
        if (!reader.hasNext()) {
          return new String(obfuscatedArray, 0, i);
        }
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);
        // sequenceSeed counts three times. Example: sequenceSeed 5, i = 2 gives shift + 17.
        idx = table.getShift(idx) + (sequenceSeed + sequenceSeed + sequenceSeed
            + i);

        obfuscatedArray[i] = table.toChar(idx);
        i = i + 1;
      }
    }
  }

  /**
   * DOUBLE ADD obfuscation decoder
   * 
   */
  public static class DoubleAddDecoder extends StreamDecoder {

    public static int flagDoo = 2;
    public static int state;
    public static int _deft = 1;
    public static int key3 = 44;

    public DoubleAddDecoder() {
      if ((key3 + _deft) * key3 % flagDoo != state) {
        if ((key3 + _deft) * key3 % flagDoo != state) {
          key3 = getFour();
          state = 96;
        }
        key3 = getFour();
        state = 17;
      }
    }

    public static int getTwo() {
      return 2;
    }

    public static int getFour() {
      return 4;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed) {

      int strLen = encodedString.length();

      if ((key3 + _deft) * key3 % flagDoo != state) {
        key3 = getFour();
        state = getFour();
      }

      int[] obfuscatedArray = new int[strLen];
      CodePointReader reader = new CodePointReader(encodedString);
      int i = 0;
      for (; reader.hasNext();) {
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);

        // sequenceSeed counts twice. Example: sequenceSeed 5, i = 2 gives shift + 12.
        idx = table.getShift(idx) + (sequenceSeed + sequenceSeed + i);

        obfuscatedArray[i] = table.toChar(idx);
        i = i + 1;

        int current = key3;
        if (current * (_deft + current) % getTwo() != 0) {
          key3 = 87;
          state = getFour();
        }
      }

      return new String(obfuscatedArray, 0, i);
    }
  }

  /**
   * ADD obfuscation decoder
   * 
   */
  public static class AddDecoder extends StreamDecoder {

    public static int key11 = 32;
    public static int _multiplexCount = 2;
    public static int state;
    public static int _flatten = 1;

    public AddDecoder() {
      int current = key11;
      if (current * (_flatten + current) % _multiplexCount != 0) {
        key11 = getBase();
        _flatten = 81;
        int updated = key11;
        if (updated * (_flatten + updated) % _multiplexCount != 0) {
          key11 = getBase();
          _flatten = getBase();
        }
      }
    }

    public static int getOne() {
      return 1;
    }

    public static int getBase() {
      return 64;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed) {

      int[] obfuscatedArray = new int[encodedString.length()];

      int i = 0;
      int dst = 0;
      CodePointReader reader = new CodePointReader(encodedString);
      for (; reader.hasNext();) {
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);

        idx = table.getShift(idx);
        if ((key11 + getOne()) * key11 % _multiplexCount != state) {
          int current = key11;
          if (current * (_flatten + current) % _multiplexCount != 0) {
            key11 = getBase();
            state = getBase();
          }
          key11 = getBase();
          state = 17;
        }
        // Example: sequenceSeed 5, i = 2 gives shift + 7, the inverse of SubDecoder at the same
        // position.
        idx = idx + (sequenceSeed + i);

        obfuscatedArray[dst++] = table.toChar(idx);
        i = i + 1;

      }

      return new String(obfuscatedArray, 0, dst);
    }
  }

  /**
   * Triple SUB obfuscation decoder
   * 
   */
  public static class TripleSubDecoder extends StreamDecoder {

    public static int key8 = 35;
    public static int _orders = 2;
    public static int state;
    public static int _wrigleyCount = 1;

    public TripleSubDecoder() {
      int current = key8;
      if (current * (_wrigleyCount + current) % getTwo() != 0) {
        key8 = getBase();
        _wrigleyCount = getBase();
      }
      if ((key8 + _wrigleyCount) * key8 % _orders != getZero()) {
        key8 = 90;
        _wrigleyCount = getBase();
      }
    }

    public static int getZero() {
      return 0;
    }

    public static int getBase() {
      return 40;
    }

    public static int getTwo() {
      return 2;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed) {

      int[] obfuscatedArray = new int[encodedString.length()];
      if ((key8 + _wrigleyCount) * key8 % _orders != state) {
        if ((key8 + _wrigleyCount) * key8 % _orders != state) {
          key8 = 30;
          state = getBase();
        }
        key8 = getBase();
        state = getBase();
      }
      int i = 0;
      int dst = 0;
      CodePointReader reader = new CodePointReader(encodedString);
      for (; reader.hasNext();) {
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);
        // Example: sequenceSeed 5, i = 2 gives shift - 17, the inverse of TripleAddDecoder.
        idx = table.getShift(idx) - (sequenceSeed + sequenceSeed + sequenceSeed
            + i);

        obfuscatedArray[dst++] = table.toChar(idx);
        i = i + 1;

      }

      return new String(obfuscatedArray, 0, dst);
    }

  }

  /**
   * Double SUB obfuscation decoder
   * 
   */
  public static class DoubleSubDecoder extends StreamDecoder {

    public static int state;
    public static int _strError = 2;
    public static int key10 = 58;
    public static int _upBase = 1;

    public DoubleSubDecoder() {
      if ((getBase() + _upBase) * getBase() % _strError != state) {
        state = 96;
      }
      int current = key10;
      if (current * (_upBase + current) % _strError != 0) {
        key10 = getBase();
        state = getBase();
      }
    }

    public static int getBase() {
      return 58;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed) {

      int[] obfuscatedArray = new int[encodedString.length()];

      int i = 0;
      int dst = 0;
      CodePointReader reader = new CodePointReader(encodedString);
      for (; reader.hasNext();) {
        int idx = reader.nextCodePoint();
        ShiftTable table = ShiftTable.select(idx);

        int current = key10;
        if (current * (_upBase + current) % _strError != 0) {
          key10 = 85;
          state = getBase();
        }

        // Example: sequenceSeed 5, i = 2 gives shift - 12, the inverse of DoubleAddDecoder.
        idx = table.getShift(idx) - (sequenceSeed + sequenceSeed + i);

        obfuscatedArray[dst++] = table.toChar(idx);
        i = i + 1;
        if ((key10 + _upBase) * key10 % _strError != state) {
          key10 = 71;
          state = 70;
        }
      }

      return new String(obfuscatedArray, 0, dst);
    }
  }

  /**
   * SUB obfuscation decoder
   * 
   */
  public static class SubDecoder extends StreamDecoder {

    public static int _multiplexCount = 2;
    public static int state;
    public static int _gimmickChecks = 1;
    public static int key = 50;

    public SubDecoder() {
      if ((key + _gimmickChecks) * key % _multiplexCount != state) {
        key = 64;
        state = getBase();
        if ((key + _gimmickChecks) * key % _multiplexCount != state) {
          key = getBase();
          state = 48;
        }
      }
    }

    public static int getOne() {
      return 1;
    }

    public static int getBase() {
      return 95;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @return Export value
     */
    @Override
    public String decode(String encodedString, char sequenceSeed) {

      int[] obfuscatedArray = new int[encodedString.length()];

      int i = 0;
      int dst = 0;
      int idx;
      CodePointReader reader = new CodePointReader(encodedString);
      for (; reader.hasNext();) {
        idx = reader.nextCodePoint();
        if ((key + _gimmickChecks) * key % _multiplexCount != state) {
          key = 83;
          state = getBase();
          if ((key + getOne()) * key % _multiplexCount != state) {
            key = 1;
            state = getBase();
          }
        }
        ShiftTable table = ShiftTable.select(idx);

        // Example: sequenceSeed 5, i = 2 gives shift - 7.
        idx = table.getShift(idx) - (sequenceSeed + i);

        obfuscatedArray[dst++] = table.toChar(idx);
        i = i + 1;
      }

      return new String(obfuscatedArray, 0, dst);
    }
  }

  /**
   * Abstract Key/Stream Based obfuscator
   */
  public static abstract class StreamDecoder {

    public static int _stepMod = 1;
    public static int _gateCount = 2;
    public static int _keyZeroLocation = 65;

    public StreamDecoder() {
      // Example: 65 * (1 + 65) = 4290, and 4290 % 2 = 0, so the branch is skipped while the
      // counters keep their starting values.
      int current = _keyZeroLocation;
      if (current * (_stepMod + current) % _gateCount != 0) {
        _keyZeroLocation = getThree();
        _stepMod = getThree();
      }
    }

    public static int getThree() {
      return 3;
    }

    /**
     * Decrypts the supplied encodedString
     * 
     * @param encodedString Obfuscated string
     * @param sequenceSeed First sequence value
     * @return Export value
     */
    public abstract String decode(String encodedString, char sequenceSeed);
  }
}
