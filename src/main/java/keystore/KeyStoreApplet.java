/*
 * Stores data for other applets as persistent byte-array pages and serves it through the PageStore
 * shareable interface, with 128-bit AES in CBC mode without padding for page encryption. Slot 0 of
 * the page array holds a 512-byte header, slots 1 to pageCount hold the pages in use, and slot
 * pageCount + 1 holds a spare page that movePage promotes and removePage pulls down. A move of
 * bytes inside one page takes two steps: configure records it in persistent fields, then
 * flushPending performs it in chunks and commits its progress in transactions, so a repeated call
 * continues from the recorded offsets. Most methods also run an arithmetic check on the static
 * counters retryLimit and mixCounter, which never feed any returned value.
 */
package keystore;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Shareable;
import javacard.framework.Util;
import javacard.security.AESKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;

import javacardx.crypto.Cipher;

public class KeyStoreApplet extends Applet implements PageStore {

    /**
     * Returned unchanged by getAppId.
     */
    public static final short appVersion = 0x107A;
    /**
     * Index of the header page; removePage refuses it, and the constructor compares the requested
     * page count against it.
     */
    public static final short nullPage = 0;
    public static final boolean debugEnabled = true;
    public static final boolean logEnabled = true;
    public static final boolean verifyEnabled = true;
    private static final boolean checksEnabled = true;
    public static final boolean debugDisabled = false;

    /**
     * Clears the low four bits, rounding a length down to a whole number of AES blocks, e.g. 37 &
     * blockMask = 32.
     */
    public static final short blockMask = ~0x000F;
    public static final short padWidth = 4;
    public static final short blockSize = 16;
    /**
     * Header page size, 0x200 = 512 bytes.
     */
    public static final short headerSize = 0x0200;
    /**
     * Size of every data page, the largest positive short (32767); flushPending also treats it as
     * the page end when it sizes the free scratch area.
     */
    public static final short maxShortValue = 0x7FFF;
    public static final byte zeroByte = (byte) 0x00;

    /**
     * Set once a chunk has been staged in the scratch area and cleared in the same transaction
     * that advances the move offset, so a repeated flushPending skips restaging and copies the
     * staged bytes again.
     */
    private boolean pendingFlush;
    /**
     * Set last by configure and cleared by flushPending only after the final tail copy; while
     * false, flushPending does nothing.
     */
    private boolean configured;
    /**
     * Start of the region the forward move writes to; flushPending advances it by each chunk it
     * has placed.
     */
    private short destOffset;
    private short outOffset;
    private short dataLength;
    private short tailLength;
    private short pageCount;
    private short chunkSize;
    /**
     * Exclusive end of the range still to move; the backward move lowers it chunk by chunk.
     */
    private short endOffset;
    private short sourcePage;
    private AID instanceAid;
    /**
     * Byte 0 holds the length of the recorded client AID and bytes 1 to 16 its bytes; AIDs are at
     * most 16 bytes long.
     */
    private byte[] aidBuffer = new byte[17];
    private final Key aesKey;
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    /**
     * Each slot holds a byte[]: the header at 0, pages in use at 1 to pageCount, the spare at
     * pageCount + 1.
     */
    private Object[] pages;

    /**
     * The parameter hides the pageCount field, which stays 0, so slot 1 starts as the spare page;
     * the count must be at least 1 for that slot to exist.
     */
    public KeyStoreApplet(short pageCount){
        if(pageCount >= nullPage) {
            // With NOPAD the cipher accepts only whole 16-byte blocks, which is why the page
            // methods handle ragged tails themselves.
            encryptCipher = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD,false);
            decryptCipher = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD,false);
            // Persistent 128-bit AES key; it holds no value until loadKey sets it.
            aesKey = KeyBuilder.buildKey(KeyBuilder.TYPE_AES, KeyBuilder.LENGTH_AES_128, false);
        } else {
            // Without ciphers, encryptInPlace and encryptPageBlock do nothing and decryptPage only
            // copies.
            encryptCipher = null;
            decryptCipher = null;
            aesKey = null;
        }
        // One slot per requested page plus slot 0 for the header.
        pages = new Object[(short)(pageCount + 1)];
        pages[nullPage] = new byte[headerSize];
        pages[1] = new byte[maxShortValue];
    }

    /**
     * Returns 2, which initializes modulus, so each counter check reduces its product modulo 2.
     */
    public static int getFormatVersion() {
        return 0x2;
    }

    /**
     * Supplies the value assigned to retryLimit and mixCounter in many of the checks.
     */
    public static int getMagicCode() {
        return 0x5e;
    }

    /**
     * Returns 1, the initial value of defaultCounter.
     */
    public static int getDefaultMode() {
        return 0x1;
    }

    /**
     * Entry point the Java Card runtime calls once to create the applet.
     */
    public static void install(byte[] buffer, short lenOffset, byte lenByte){ installInstance(buffer, lenOffset, lenByte); }

    public static void installInstance(byte[] buffer, short lenOffset, byte lenByte){
        // Reads the page count as a big-endian short past the AID bytes, at lenOffset + AID length
        // + 4; with the AID length 8 at offset 0 it is read from offsets 12 and 13.
        KeyStoreApplet app = new KeyStoreApplet(Util.getShort(buffer, (short)(lenOffset + buffer[lenOffset] + 1 + 3)));
        int i = lenOffset + 1;
        // With the initial values, (61 + 1) * 61 = 3782 is even, so the remainder 0 equals
        // mixCounter 0 and nothing is reassigned.
        if((retryLimit + defaultCounter) * retryLimit % modulus != mixCounter){
            retryLimit = 29;
            mixCounter = 70;
        }
        // Registers under the AID bytes that follow the length byte at lenOffset.
        app.register(buffer, (short) i, buffer[lenOffset]);
    }

    /**
     * With defaultCounter 1 and modulus 2, products of the forms (r + 1) * r and r * (1 + r) are
     * products of consecutive integers and so even for any r, so the checks against 0 never fire
     * while those two values hold.
     */
    public static int modulus = getFormatVersion();

    public static int retryLimit = 0x3d;

    public static int mixCounter = 0;

    public static int defaultCounter = getDefaultMode();

    public static int getNullIndex() {
        return nullPage;
    }

    /**
     * Encrypts in place, so length must be a multiple of 16; because doFinal returns the cipher to
     * the state set by loadKey, each call restarts the CBC chain from that initial vector.
     */
    @Override
    public void encryptInPlace(short pageIndex, short offset, short length) {
        if(encryptCipher != null){
            encryptCipher.doFinal((byte[])pages[pageIndex], offset, length, (byte[])pages[pageIndex], offset);
            if((retryLimit + getDefaultMode()) * retryLimit % modulus != mixCounter){
                retryLimit = 0;
                mixCounter = getMagicCode();
            }
        }
    }

    /**
     * Counts every slot, the header and the spare included.
     */
    @Override
    public short getCapacity(){
        if((retryLimit + defaultCounter) * retryLimit % modulus != mixCounter){
            retryLimit = getMagicCode();
            mixCounter = getMagicCode();
        }
        return (short) pages.length;
    }

    /**
     * Copies from offset to the end of the page into buffer at 0 and returns the end offset in
     * buffer, i.e. the byte count; from offset 100 of a data page that is 32767 - 100 = 32667.
     */
    public short readPage(short pageIndex, short offset, byte[] buffer) {
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = getMagicCode();
            mixCounter = 93;
        }
        return Util.arrayCopyNonAtomic((byte[])pages[pageIndex], offset, buffer, (short)0x0000, (short)(((byte[])pages[pageIndex]).length - offset));
    }

    /**
     * Counts only the pages in use, not the header or the spare.
     */
    @Override
    public short getPageCount() {
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = getMagicCode();
            mixCounter = 1;
        }
        return pageCount;
    }

    /**
     * Writes big-endian and returns offset + 2.
     */
    @Override
    public short writeShort(short pageIndex, short offset, short val) {
        if((getMagicCode() + defaultCounter) * getMagicCode() % modulus != mixCounter){
            retryLimit = getMagicCode();
            mixCounter = 27;
        }
        return Util.setShort((byte[])pages[pageIndex], offset, val);
    }

    /**
     * A target equal to the next page index promotes the spare and allocates a new one, ignoring
     * fromIndex; any other target swaps the two slots.
     */
    @Override
    public void movePage(short fromIndex, short toIndex){
        if(toIndex == getNextPageIndex()){
            // allocate a new spare page after the last one in use
            if(pageCount == (short)(pages.length - 0x0002))
                ISOException.throwIt((short) 0x6A84);
            // The count and the reference to the new spare commit together, so the spare always
            // sits right after the last page in use.
            JCSystem.beginTransaction();
            pageCount = (short)(pageCount + 1);
            pages[(short) (pageCount + 1)] = new byte[(short)(maxShortValue)];
            JCSystem.commitTransaction();
        } else {
            byte[] toPageContent = (byte[]) pages[toIndex];
            // The swap runs in a transaction so an interruption cannot leave both slots referring
            // to the same array.
            JCSystem.beginTransaction();
            if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
                retryLimit = getMagicCode();
                mixCounter = 44;
            }
            pages[toIndex] = pages[fromIndex];
            pages[fromIndex] = toPageContent;
            JCSystem.commitTransaction();
        }
    }

    /**
     * Passes the whole page and the seed to RecordUtil.checksum.
     */
    @Override
    public short computeChecksum(short pageIndex, short seed) {
        byte[] page = (byte[]) pages[pageIndex];
        if((retryLimit + defaultCounter) * retryLimit % modulus != getNullIndex()){
            retryLimit = 19;
            mixCounter = 79;
        }
        return RecordUtil.checksum(page, seed);
    }

    public void shiftPageBytes(short page, short offset, short newOffset, short length){
        // Util.arrayCopy is atomic and copies overlapping ranges within one array correctly.
        Util.arrayCopy((byte[])pages[page], offset, (byte[])pages[page], newOffset, length);

        try{
            // Integer division by zero always throws ArithmeticException, so the catch always runs
            // and sets retryLimit to 0.
            int i = 0x0002 / 0x0000;
        } catch(Exception e){
            retryLimit = 0;
        }
    }

    /**
     * Shifts each later slot, the spare included, down by one; with pageCount 3, removing page 2
     * moves slot 3 to 2 and the spare from 4 to 3, clears slot 4 and leaves pageCount 2.
     */
    @Override
    public void removePage(short pageIndex){
        // The header and slots beyond the pages in use are rejected with status word 0x6A82.
        if(pageIndex == nullPage || pageIndex > pageCount){
            ISOException.throwIt((short)0x6a82);
        }
        // A transaction is opened only when none is active, so a caller's transaction also covers
        // the removal, since Java Card does not nest them.
        byte tDepth = JCSystem.getTransactionDepth();
        if(tDepth == (byte)0x0000)
            JCSystem.beginTransaction();
        do{
            if((retryLimit + defaultCounter) * retryLimit % modulus != mixCounter){
                retryLimit = 18;
                mixCounter = 77;
            }
            pages[pageIndex] = pages[(short)(pageIndex + 1)];
            pageIndex = (short)(pageIndex + 1);
        } while(pageIndex <= pageCount);
        pages[pageIndex] = null;
        pageCount--;
        if(tDepth == (byte) 0)
            JCSystem.commitTransaction();
        // Asks the runtime to reclaim the removed page array once it is no longer referenced.
        JCSystem.requestObjectDeletion();
    }

    /**
     * The store through a null reference throws NullPointerException on the first pass, so the
     * catch always runs and returns pageCount + 1, the spare slot.
     */
    @Override
    public short getNextPageIndex(){
        try {
            while (true) {
                byte[] none = null;
                none[0] = zeroByte;
            }
        } catch(Exception e){
            retryLimit = 59;
            return (short) (pageCount + 1);
        }
    }

    /**
     * Copies within one page without atomicity and returns toOffset + length; flushPending guards
     * against interrupted copies itself.
     */
    @Override
    public short copyPageRange(short srcPage, short fromOffset, short toOffset, short length){
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = 56;
            mixCounter = 41;
        }
        return Util.arrayCopyNonAtomic((byte[])pages[srcPage], fromOffset, (byte[])pages[srcPage], toOffset, length);
    }

    @Override
    public short hashPageRange(short pageIndex, short offset, short length, short seed){
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = getMagicCode();
            mixCounter = 65;
        }
        // Passes the page, range and seed to RecordUtil.hashRange.
        return RecordUtil.hashRange(((byte[])pages[pageIndex]), offset, length, seed);
    }

    /**
     * Passes seed in the position where appendRecord passes a record offset to
     * RecordUtil.headerLength.
     */
    @Override
    public short readDigest(short pageIndex, short seed) {
        byte[] page = (byte[]) pages[pageIndex];
        if((retryLimit + defaultCounter) * retryLimit % modulus != mixCounter){
            retryLimit = getMagicCode();
            mixCounter = 24;
        }
        return RecordUtil.headerLength(page, seed);
    }

    /**
     * Only records the move for flushPending: remainderLength becomes both dataLength and the
     * initial endOffset, blockLength the tail length and tailPosition the tail's destination.
     */
    @Override
    public void configure(short sourcePageIdx, short len, short endPosition, short tailPosition, short blockLength, short remainderLength){
        sourcePage = sourcePageIdx;
        chunkSize = len;
        destOffset = endPosition;
        dataLength = remainderLength;
        endOffset = remainderLength;
        outOffset = tailPosition;
        tailLength = blockLength;
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = getMagicCode();
            mixCounter = getMagicCode();
        }
        // Set after every field is stored so that flushPending never sees a partly configured
        // move.
        configured = true;
    }

    /**
     * Util.arrayCompare returns 0 for equal ranges and -1 or 1 for the first lesser or greater
     * byte.
     */
    @Override
    public byte comparePages(short srcPage1, short srcOffset1, short srcPage2, short srcOffset2, short length){
        byte[] page1 = ((byte[])pages[srcPage1]);
        byte[] page2 = ((byte[])pages[srcPage2]);
        if(getMagicCode() * (defaultCounter + getMagicCode()) % modulus != 0){
            retryLimit = 98;
            mixCounter = 10;
        }
        return Util.arrayCompare(page1, srcOffset1, page2, srcOffset2, length);
    }

    @Override
    public short copyToPage(byte[] buffer, short offset, short pageIndex, short pageOffset, short length){
        byte[] targetPage = ((byte[])pages[pageIndex]);
        if((retryLimit + defaultCounter) * retryLimit % modulus != mixCounter){
            retryLimit = 82;
            mixCounter = 97;
        }
        // Returns pageOffset + length.
        return Util.arrayCopyNonAtomic(buffer, offset, targetPage, pageOffset, length);
    }

    /**
     * A positive chunkSize deletes that many bytes at destOffset by moving the data after them
     * down; a negative one opens a gap by moving [destOffset, endOffset) up; zero skips the move.
     * In every case tailLength bytes at the final data length are then copied to outOffset.
     */
    @Override
    public void flushPending(){
        if(configured) {
            short chunkSz = chunkSize;
            short dataLen = dataLength;
            // Data length after the move; chunkSize -10 with length 1000 gives 1010.
            short chunkRemainder = (short) (dataLen - chunkSz);
            if (chunkSz != 0) {
                if (chunkRemainder < dataLength) {
                    // move the range [destOffset + chunkSz, endOffset) down to destOffset
                    short n = (short) (destOffset + chunkSz);
                    // Free bytes past the data and tail up to the page end; with length 1000 and
                    // tail 100 that is 32767 - 1000 - 100 = 31667.
                    short markerI = (short) (maxShortValue - dataLen - tailLength);
                    // When the gap exceeds half the free space, chunks no larger than the gap are
                    // copied directly, since source and destination then stay a gap apart and
                    // never overlap.
                    boolean contigCond = chunkSz > (short) (markerI / 0x0002);
                    if (!contigCond) {
                        // copy through the scratch area behind the data
                        short scratch = (short) (tailLength + dataLen);
                        // Otherwise chunks as large as the free space go through the scratch area;
                        // in the example, chunkSize 10 is not above 15833, so chunks up to 31667
                        // bytes are staged at offset 1100.
                        chunkSz = markerI;
                        markerI = scratch;
                    }
                    short k;
                    // n is derived from the persistent destOffset on entry, so a repeated call
                    // resumes at the first byte not yet moved; with destOffset 200, bytes 210 to
                    // 999 move in one 790-byte chunk.
                    for (; n < endOffset; n += k) {
                        k = (short) (endOffset - n);
                        if (k >= chunkSz)
                            k = chunkSz;
                        if (contigCond) {
                            copyPageRange(sourcePage, n, destOffset, k);
                            destOffset += k;
                        } else {
                            // A staged chunk overlaps its destination, so a partial direct copy
                            // could destroy source bytes; if staging already finished, the staged
                            // bytes are copied again.
                            if (!pendingFlush) {
                                copyPageRange(sourcePage, n, markerI, k);
                                pendingFlush = true;
                            }
                            copyPageRange(sourcePage, markerI, destOffset, k);
                            // Clearing the flag and advancing destOffset commit together, so the
                            // chunk counts as done only once both are recorded.
                            JCSystem.beginTransaction();
                            if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
                                retryLimit = getMagicCode();
                                mixCounter = 2;
                            }
                            pendingFlush = false;
                            destOffset += k;
                            JCSystem.commitTransaction();
                        }
                    }
                } else {
                    // move the range [destOffset, endOffset) up, starting from its end
                    short shift = (short) -chunkSz;
                    // New end of the moved range; chunks are taken from the end downward so no
                    // source byte is overwritten before it is copied.
                    short referenceOffset = (short) (endOffset + shift);
                    short startOffset = destOffset;
                    short middleOffset = (short) (maxShortValue - chunkRemainder - tailLength);
                    // Same direct-or-staged choice as the forward move, using the free space after
                    // the enlarged data.
                    boolean middle2 = shift > (short) (middleOffset / 0x0002);
                    if (!middle2) {
                        // copy through the scratch area behind the data
                        short scratch = (short) (tailLength + chunkRemainder);
                        shift = middleOffset;
                        middleOffset = scratch;
                    }
                    // With destOffset 200, endOffset 1000 and a 10-byte gap, a single 800-byte
                    // chunk goes from 200 through the scratch area at 1110 to 210.
                    while (startOffset < endOffset) {
                        short currN = (short) (endOffset - startOffset);
                        if (currN >= shift) {
                            currN = shift;
                        }
                        referenceOffset -= currN;
                        short newEnd = (short) (endOffset - currN);
                        if (middle2) {
                            copyPageRange(sourcePage, newEnd, referenceOffset, currN);
                            // Only the persistent endOffset marks progress; referenceOffset is
                            // recomputed from it on a repeated call.
                            endOffset = newEnd;
                            continue;
                        }
                        if (!pendingFlush) {
                            copyPageRange(sourcePage, newEnd, middleOffset, currN);
                            pendingFlush = true;
                        }
                        copyPageRange(sourcePage, middleOffset, referenceOffset, currN);
                        JCSystem.beginTransaction();
                        pendingFlush = false;
                        endOffset = newEnd;
                        JCSystem.commitTransaction();
                    }
                    // The tail is then read from the end of the enlarged data.
                    dataLen = chunkRemainder;
                }
            }
            copyPageRange(sourcePage, dataLen, outOffset, tailLength);
            // configured is cleared only after the tail copy, so an interrupted flush repeats it
            // on the next call.
            JCSystem.beginTransaction();
            configured = false;
            JCSystem.commitTransaction();
        }
    }

    @Override
    public short appendRecord(byte[] pageBlob, short offset, short pageIdx, short pageOffset){
        // Record size is the header length plus the body length, both computed by RecordUtil at
        // offset.
        short recordTotal = (short) (RecordUtil.headerLength(pageBlob, offset) + RecordUtil.bodyLength(pageBlob, offset));
        if((getMagicCode() + defaultCounter) * getMagicCode() % modulus != mixCounter){
            retryLimit = getMagicCode();
            mixCounter = 66;
        }
        copyToPage(pageBlob, offset, pageIdx, pageOffset, recordTotal);
        // Returns the offset just past the copied record, so repeated calls walk consecutive
        // records in pageBlob.
        return (short) (offset + recordTotal);
    }

    @Override
    public short readPageValue(short pageIndex, short offset){
        // The null store always throws, so the catch always runs and returns RecordUtil.readValue
        // at offset.
        try {
            while (true) {
                byte[] none = null;
                none[0] = zeroByte;
            }
        } catch(Exception e){
            retryLimit = getMagicCode();
            return RecordUtil.readValue(((byte[])pages[pageIndex]), offset);
        }
    }

    @Override
    public byte compareWithPage(byte[] buffer, short startOffset, short pageIndex, short pageOffset, short length){
        byte[] targetPage = ((byte[])pages[pageIndex]);
        if((retryLimit + getDefaultMode()) * retryLimit % getFormatVersion() != mixCounter){
            retryLimit = getMagicCode();
            mixCounter = 96;
        }
        return Util.arrayCompare(buffer, startOffset, targetPage, pageOffset, length);
    }

    /**
     * Reads a big-endian short.
     */
    @Override
    public short readShort(short pageIndex, short offset){
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = getMagicCode();
            mixCounter = 16;
        }
        return Util.getShort(((byte[])pages[pageIndex]), offset);
    }

    @Override
    public byte readByte(short idx, short offset){
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = getMagicCode();
            mixCounter = 33;
        }
        return ((byte[])pages[idx])[offset];
    }

    @Override
    public short writeByte(short idx, short offset, byte b){
        if((getMagicCode() + defaultCounter) * getMagicCode() % modulus != getNullIndex()){
            retryLimit = 74;
            mixCounter = 9;
        }
        ((byte[])pages[idx])[offset] = b;
        // Returns the offset of the next byte.
        return (short)(offset + 1);
    }

    public short copyFromBuffer(byte[] fromPage, short offset, short pageIndex, short newOffset, short length){
        byte[] targetPage = ((byte[])pages[pageIndex]);
        if(retryLimit * (getDefaultMode() + retryLimit) % modulus != 0){
            retryLimit = 37;
            mixCounter = getMagicCode();
        }
        return Util.arrayCopyNonAtomic(fromPage, offset, targetPage, newOffset, length);
    }

    /**
     * Takes 16 key bytes at keyOffset; initializing both ciphers without an IV gives each one the
     * all-zero initial vector, and they must be initialized before any encryption or decryption.
     */
    @Override
    public void loadKey(byte[] key, short keyOffset){
        if(aesKey != null){
            ((AESKey)aesKey).setKey(key, keyOffset);
            Cipher encryptCipher = this.encryptCipher;
            if((retryLimit + defaultCounter) * retryLimit % modulus != mixCounter){
                retryLimit = 97;
                mixCounter = getMagicCode();
            }
            encryptCipher.init(aesKey, Cipher.MODE_ENCRYPT);
            decryptCipher.init(aesKey, Cipher.MODE_DECRYPT);
        }
    }

    /**
     * Both ranges come from the page pageIndex1.
     */
    @Override
    public byte comparePageRange(short pageIndex1, short idx1, short idx2, short length){
        byte[] page1 = ((byte[])pages[pageIndex1]);
        byte[] page2 = ((byte[])pages[pageIndex1]);
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = getMagicCode();
            mixCounter = getMagicCode();
        }
        return Util.arrayCompare(page1, idx1, page2, idx2, length);
    }

    @Override
    public short readPageRange(short pageIdx, short offset, byte[] buffer, short bufferOffset, short length){
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = 23;
            mixCounter = 90;
        }
        return Util.arrayCopyNonAtomic(((byte[])pages[pageIdx]), offset, buffer, bufferOffset, length);
    }

    @Override
    public short getAppId(){
        if((retryLimit + getDefaultMode()) * retryLimit % modulus != mixCounter){
            retryLimit = 77;
            mixCounter = 72;
        }
        // Returns appVersion regardless of the counter check.
        return appVersion;
    }

    /**
     * Copies between two pages and returns destOffset + length.
     */
    @Override
    public short copyPage(short srcPage, short srcOffset, short destPage, short destOffset, short length){
        byte[] source = ((byte[])pages[srcPage]);
        if((retryLimit + getDefaultMode()) * retryLimit % modulus != mixCounter){
            retryLimit = 19;
            mixCounter = getMagicCode();
        }
        return Util.arrayCopyNonAtomic(source, srcOffset, ((byte[])pages[destPage]), destOffset, length);
    }

    @Override
    public byte exportKey(byte[] buffer, short offset){
       if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
           retryLimit = 63;
           mixCounter = getMagicCode();
       }
       // Writes the raw key bytes into buffer and returns their count, 16 for this key.
       return ((AESKey)aesKey).getKey(buffer, offset);
    }

    /**
     * Output length always equals input length: aligned lengths are encrypted in place, and a
     * ragged tail is zero padded into two full blocks whose ciphertext is cut back to fit.
     */
    @Override
    public void encryptPageBlock(short pageIndex, short srcOffset, short length, byte[] buffer, short destOffset){
        if(encryptCipher != null) {
            if( (length & (short) 0x000F) == 0){
                encryptCipher.doFinal((byte[])pages[pageIndex], srcOffset, length, (byte[])pages[pageIndex], srcOffset);
            } else {
                // length is not block aligned: the last two blocks are zero padded and encrypted in the buffer
                short i = (short)((short)(length & blockMask) - blockSize);
                short blockRemainder = (short)(length - i);
                // Encrypts the leading bytes in place, continuing the CBC chain into the final
                // doFinal; temp counts the bytes update actually wrote.
                short temp = encryptCipher.update((byte[])pages[pageIndex], srcOffset, i, (byte[])pages[pageIndex], srcOffset);
                // Stages the remainder in buffer and zero fills 16 bytes after it, so the 32 bytes
                // at destOffset form two blocks; buffer needs blockRemainder + 16 bytes from
                // destOffset.
                Util.arrayFillNonAtomic(buffer, Util.arrayCopyNonAtomic((byte[]) pages[pageIndex], (short) (srcOffset + i), buffer, destOffset, blockRemainder), blockSize, zeroByte);
                // The inner copy writes i - temp + blockRemainder - 16 bytes of the penultimate
                // ciphertext block after the updated output, 5 in the example, then the last
                // ciphertext block follows at srcOffset + 21, for 16 + 5 + 16 = 37 bytes.
                Util.arrayCopyNonAtomic(buffer, (short) (encryptCipher.doFinal(buffer, destOffset, (short) 32, buffer, destOffset) + destOffset - blockSize), ((byte[])pages[pageIndex]), Util.arrayCopyNonAtomic(buffer, destOffset, ((byte[])pages[pageIndex]), (short) (srcOffset + temp), (short)(i - temp + blockRemainder - blockSize)), blockSize);
                try {
                    // The division always throws, so the catch always sets retryLimit to 17.
                    int a = 2/0;
                } catch(Exception e){
                    retryLimit = 17;
                }
            }
        }
    }

    @Override
    public short readTag(short pageIndex, short offset){
        // Returns RecordUtil.bodyLength at offset.
        short result = RecordUtil.bodyLength(((byte[])pages[pageIndex]), offset);
        if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
            retryLimit = 93;
            mixCounter = 69;
        }
        return result;
    }

    @Override
    public short decryptPage(short srcPage, short srcOffset, byte[] destBuffer, short destOffset, short length){
        short bytesWritten;
        if(decryptCipher != null) {
            if(retryLimit * (defaultCounter + retryLimit) % modulus != 0){
                retryLimit = 14;
                mixCounter = getMagicCode();
            }
            // Decryption runs in destBuffer, so the page itself stays encrypted.
            bytesWritten = Util.arrayCopyNonAtomic(((byte[])pages[srcPage]), srcOffset, destBuffer, destOffset, length);
            short remLength = (short)(length & (short) 0x000F);
            if (remLength == 0) {
                decryptCipher.doFinal(destBuffer, destOffset, length, destBuffer, destOffset);
            } else {
                // reverses the tail handling of encryptPageBlock
                short finalBlockLength = (short)((length & blockMask) - blockSize);
                short lastBlockOffset = (short)(destOffset + length - blockSize);
                short paddingOffset = (short)(lastBlockOffset + blockSize - remLength);
                // Copies the last block to 32, which ends 16 - remLength bytes past the data, 11
                // here; destBuffer must have that room.
                Util.arrayCopyNonAtomic(destBuffer, lastBlockOffset, destBuffer, paddingOffset, blockSize);
                // Decrypting the last block alone from the zero initial vector yields the
                // zero-padded final plaintext combined by XOR with the full penultimate ciphertext
                // block.
                decryptCipher.doFinal(destBuffer, paddingOffset, blockSize, destBuffer, paddingOffset);
                paddingOffset = RecordUtil.xor(destBuffer, (short)(destOffset + finalBlockLength), destBuffer, paddingOffset, destBuffer, paddingOffset, remLength);
                // The bytes at the offset returned by RecordUtil.xor fill the 16 - remLength
                // missing bytes of the penultimate ciphertext, offsets 21 to 31 here, restoring
                // whole blocks.
                Util.arrayCopyNonAtomic(destBuffer, paddingOffset, destBuffer, (short)(destOffset + finalBlockLength + remLength), (short)(blockSize - remLength));
                // The restored leading and penultimate blocks are then decrypted as one CBC chain
                // from the start of the data.
                decryptCipher.doFinal(destBuffer, destOffset, (short)(finalBlockLength + blockSize), destBuffer, destOffset);
            }
        } else {
            bytesWritten = Util.arrayCopyNonAtomic(((byte[])pages[srcPage]), srcOffset, destBuffer, destOffset, length);
        }
        return bytesWritten;
    }

    @Override
    public Shareable getShareableInterfaceObject(AID instanceAid1, byte parameter){

        Applet app = this;

        // the first client AID is recorded; later only that AID gets the interface
        if(aidBuffer[0x0000] != (byte)0)
            try{
                // The division always throws, so the catch always runs the AID comparison.
                int a = -2 / 0x0000;
            } catch(Exception e){
                retryLimit = getMagicCode();
                // Any other AID than the recorded one gets null instead of the interface.
                if(!instanceAid1.equals(aidBuffer, (short) 0x0001, aidBuffer[(byte)0])) {
                    app = null;
                }
            }
        else
            aidBuffer[0] = instanceAid1.getBytes(aidBuffer, (short) 1);
        return (Shareable)app;
    }

    /**
     * Each APDU sent to this applet returns without handling, so the runtime answers with its
     * default success status; data is reached only through the shareable interface.
     */
    @Override
    public void process(APDU apdu){}

}
