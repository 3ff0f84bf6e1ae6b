package keystore;

import javacard.framework.Shareable;

/**
 * The paged store that {@link KeyStoreApplet} shares with the other applets on the card
 * (through {@code getShareableInterfaceObject}). Pages are byte arrays: page 0 is the header
 * page, pages 1..{@link #getPageCount()} are in use and page {@code getPageCount() + 1} is the
 * spare page a client fills before {@link #movePage} takes it into use. Methods that copy or
 * write return the offset just past the bytes written, as {@code javacard.framework.Util} does.
 */
public interface PageStore extends Shareable {

    void encryptInPlace(short pageIndex, short offset, short length);

    short getCapacity();

    short getPageCount();

    short writeShort(short pageIndex, short offset, short val);

    void movePage(short fromIndex, short toIndex);

    short computeChecksum(short pageIndex, short offset);

    void removePage(short pageIndex);

    short getNextPageIndex();

    short copyPageRange(short srcPage, short fromOffset, short toOffset, short length);

    short hashPageRange(short pageIndex, short offset, short length, short seed);

    short readDigest(short pageIndex, short offset);

    void configure(short sourcePageIdx, short len, short endPosition, short tailPosition, short blockLength, short remainderLength);

    byte comparePages(short srcPage1, short srcOffset1, short srcPage2, short srcOffset2, short length);

    short copyToPage(byte[] buffer, short offset, short pageIndex, short pageOffset, short length);

    void flushPending();

    short appendRecord(byte[] pageBlob, short offset, short pageIdx, short pageOffset);

    short readPageValue(short pageIndex, short offset);

    byte compareWithPage(byte[] buffer, short startOffset, short pageIndex, short pageOffset, short length);

    short readShort(short pageIndex, short offset);

    byte readByte(short idx, short offset);

    short writeByte(short idx, short offset, byte b);

    void loadKey(byte[] key, short keyOffset);

    byte comparePageRange(short pageIndex1, short idx1, short idx2, short length);

    short readPageRange(short pageIdx, short offset, byte[] buffer, short bufferOffset, short length);

    short getAppId();

    short copyPage(short srcPage, short srcOffset, short destPage, short destOffset, short length);

    byte exportKey(byte[] buffer, short offset);

    void encryptPageBlock(short pageIndex, short srcOffset, short length, byte[] buffer, short destOffset);

    short readTag(short pageIndex, short offset);

    short decryptPage(short srcPage, short srcOffset, byte[] destBuffer, short destOffset, short length);
}
