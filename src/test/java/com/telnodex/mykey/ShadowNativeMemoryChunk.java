/*
 * Simulates the native memory behind Fresco's NativeMemoryChunk with Java byte arrays kept in a
 * map sorted by fake address. Allocation hands out increasing addresses. Each read, write or copy
 * finds the chunk that holds an address as the greatest start at or below it, then indexes that
 * chunk's array by the distance from the start. Every method synchronizes on the class, so all
 * threads see one map and one address counter.
 */
package com.telnodex.mykey;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * The host's stand-in for the device memory behind Fresco's NativeMemoryChunk: the JVM host has
 * no libimagepipeline.so, so each chunk is a Java byte array at a made-up address (addresses
 * inside a chunk are its address plus an offset). Registered in robolectric.properties.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<>();
    /**
     * Starts at 1 MiB. Each allocation advances it by the size plus 16, which leaves a gap between
     * chunks, so no address inside one chunk reaches the next chunk's start.
     */
    private static long next = 1 << 20;

    /**
     * Replaces the real class's static initializer with an empty one.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        // For example, allocating 100 bytes at 1048576 moves next to 1048692.
        next += size + 16;
        MEMORY.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        MEMORY.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        // floorEntry picks the chunk starting at or below from, and from minus that start is the
        // offset inside its array.
        Map.Entry<Long, byte[]> chunk = MEMORY.floorEntry(from);
        System.arraycopy(chunk.getValue(), (int) (from - chunk.getKey()), to, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = MEMORY.floorEntry(to);
        System.arraycopy(from, offset, chunk.getValue(), (int) (to - chunk.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> source = MEMORY.floorEntry(from);
        Map.Entry<Long, byte[]> target = MEMORY.floorEntry(to);
        // Source and target are each resolved to their own chunk, so a copy can run between two
        // different chunks.
        System.arraycopy(source.getValue(), (int) (from - source.getKey()),
                target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = MEMORY.floorEntry(address);
        // An address inside a chunk reads from that chunk's array at the address's offset from the
        // chunk start.
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
