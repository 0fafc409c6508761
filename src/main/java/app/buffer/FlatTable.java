package app.buffer;

import androidx.emoji2.text.flatbuffer.Utf8;

import java.nio.ByteBuffer;

/**
 * Reads a table laid out as a flatbuffer in byteBuffer. All positions are absolute byte indexes
 * into that buffer.
 */
public abstract class FlatTable {
    protected ByteBuffer byteBuffer;
    protected int tablePos;
    private int vtableLength;
    private int vtableStart;
    Utf8 utf8;

    protected FlatTable() {
        this.utf8 = Utf8.getDefault();
    }

    /**
     * Follows a relative 32-bit offset. Example: an int of 40 stored at position 100 yields 140.
     */
    protected int indirect(int offset) {
        return offset + this.byteBuffer.getInt(offset);
    }

    /**
     * An index past the end of the vtable means the field is absent, and 0 is returned for it.
     */
    protected int offset(int vtable_offset) {
        if (vtable_offset < this.vtableLength) {
            return this.byteBuffer.getShort(this.vtableStart + vtable_offset);
        }
        return 0;
    }

    protected void init(int position, ByteBuffer buffer) {
        this.byteBuffer = buffer;
        if (buffer != null) {
            this.tablePos = position;
            // The vtable sits before the table. Example: tablePos 100 holding the int 12 gives
            // vtableStart 88.
            this.vtableStart = this.tablePos - buffer.getInt(this.tablePos);
            this.vtableLength = this.byteBuffer.getShort(this.vtableStart);
            return;
        }
        // A null buffer resets all positions, so offset() then reports every field as absent.
        this.tablePos = 0;
        this.vtableStart = 0;
        this.vtableLength = 0;
    }

    protected int vector(int offset) {
        int vectorOffset = offset + this.tablePos;
        // Adds 4 to skip the vector's 32-bit length prefix, so the result points at its first
        // element.
        return (vectorOffset + this.byteBuffer.getInt(vectorOffset)) + 4;
    }

    protected int vectorLength(int offset) {
        int vectorOffset = offset + this.tablePos;
        return this.byteBuffer.getInt(this.byteBuffer.getInt(vectorOffset) + vectorOffset);
    }
}
