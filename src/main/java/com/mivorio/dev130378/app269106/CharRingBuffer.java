package com.mivorio.dev130378.app269106;

import java.util.NoSuchElementException;

/**
 * A character ring buffer
 */
public final class CharRingBuffer {
    
    /**
     * Underlying array that stores the data
     */
    final char[] buffer;
    
    /** Offset of first element */
    int head;
    
    /** Number of elements */
    int size;
    
    /** Index mask for fast modulus calculation */
    int mask;
    
    /**
     * Construct a buffer with minimum capacity 4. The buffer will round up to
     * the nearest power of two.
     * @param minCapacity Minimum capacity
     */
    public CharRingBuffer(int minCapacity) {
        // Find the best power of two to hold elements.
        if (minCapacity >= 4) {
            // Smears the highest set bit into all lower bits, then adds one, rounding up to a
            // power of two; for example 5 becomes 4 (0b100), then 0b111, then 8. An exact power
            // such as 8 stays 8 because of the initial decrement.
            minCapacity--;
            minCapacity |= (minCapacity >>> 1);
            minCapacity |= (minCapacity >>> 2);
            minCapacity |= (minCapacity >>> 4);
            minCapacity |= (minCapacity >>> 8);
            minCapacity |= (minCapacity >>> 16);
            minCapacity++;
        } else { // Use minimum size
            // Any request below 4, including zero or negative values, gets capacity 4.
            minCapacity = 4;
        }

        buffer = new char[minCapacity];
        // The capacity is always a power of two, so "& mask" wraps any index, including negative
        // ones, into range.
        mask = buffer.length - 1;
    }

    /**
     * @return The number free spaces left in the buffer
     */
    public final int freeSpace() {
        return buffer.length - size;
    }
    
    /**
     * Adds the specified char to the front of the buffer extending in the 
     * direction of the tail. If the buffer is already full, the last
     * element is overwritten.
     * 
     * @param c the element to add
     */
    public final void addFirst(char c) {
        // Subtracting one from head 0 with the mask wraps it to the last slot; for example, with
        // capacity 8, (0 - 1) & 7 = 7.
        head = (head - 1) & mask;
        buffer[head] = c;
        // When full, size stays at capacity and the new head overwrites the old last element.
        if ((size != buffer.length)) {
            size++;
        }
    }
    
    /**
     * Checks whether the buffer ends with the given sequence of characters.
     * 
     * @param charSequence The character sequence to match with
     * @return True if the buffer ends with the given sequence, false otherwise.
     */
    public final boolean startsWith(CharSequence charSequence) {
        // An empty sequence always matches, and a sequence longer than the content never does.
        if(size >= charSequence.length()) {
            final int sequenceLength = charSequence.length();
            final int tail = head;            
            // Despite the name, this compares the last sequenceLength chars; j is the offset of
            // the first compared char, wrapped by the mask.
            for(int i=0,j=tail+size-charSequence.length();i<sequenceLength;i++) {
                if(buffer[(j+i)&mask] != charSequence.charAt(i))
                    return false;
            }
            return true;
        } else 
            return false;
    }
    
    /**
     * Checks whether the buffer ends with the given sequence of characters.
     * 
     * @param charSequence The character sequence to match with
     * @return True if the buffer ends with the given sequence, false otherwise.
     */
    public final boolean startsWith(char[] charSequence) {
        if(size >= charSequence.length) {
            final int sequenceLength = charSequence.length;
            final int tail = head;            
            for(int i=0,j=tail+size-charSequence.length;i<sequenceLength;i++) {
                if(buffer[(j+i)&mask] != charSequence[i])
                    return false;
            }
            return true;
        } else 
            return false;
    }
    
    /**
     * Retrieves and removes the first element
     * @return The first element
     * @throws NoSuchElementException if the buffer is empty
     */
    public final char removeFirst() {
        if (size == 0)
            throw new NoSuchElementException();
        char result = buffer[head];
        head = (head + 1) & mask;
        size--;
        return result;
    }

    /**
     * Inserts the specified char into this buffer at the end. If the buffer
     * is already full, the first element is overwritten.
     * @param c the char to add
     * @return always true
     */
    public final boolean addLast(char c) {
        // offset(size) is one past the last element; when full, this is the head slot, so head
        // advances to drop the oldest char.
        buffer[offset(size)] = c;
        if (size == buffer.length)
            head = (head+ 1) & mask;
        else
            size++;
        return true;
    }    
    
    /**
     * Returns the first element
     * @return The first element
     */
    public final char peekFirst() {

        // Returns char 0 on empty, so an empty buffer cannot be told apart from a stored '\0'.
        if(size == 0)
            return 0;
        
        return buffer[head];
    }

    public final char peekLast() {
        if(size == 0)
            return 0;
        
        // Index of the last element, wrapped through the mask.
        return buffer[offset(size-1)];
    }
    
    
    private int offset(int i) {
        return (head + i) & mask;
    }   
    
    
    @Override
    /**
     * Returns the contents of the buffer in String form
     */
    public final String toString() {
        char[] arr = new char[size];
        
        if(size > 0) {
            int end = offset(size);
            // Contents are contiguous with no wrap, so one copy is enough.
            if (head < end) {
                System.arraycopy(buffer, head, arr, 0, size);
            } else if (head == 0) {
                System.arraycopy(buffer, 0, arr, 0, size);
            } else if (head >= end) {
                // Contents wrap, so the tail end of the array is copied first, then the start up
                // to end. A full buffer gives end == head and also takes this path.
                int copied = buffer.length - head;
                System.arraycopy(buffer, head, arr, 0, copied);
                System.arraycopy(buffer, 0, arr, copied, end);
            }
        }
        return new String(arr);
    }
}
