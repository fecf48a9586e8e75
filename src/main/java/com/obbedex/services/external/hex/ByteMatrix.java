/*
 * Fixed-size grid of bytes addressed as (x, y), where x picks the column and y the row. Cells
 * start at 0, set stores the low eight bits of an int, setBit stores 1 or 0, and toString draws
 * the grid row by row.
 */
package com.obbedex.services.external.hex;

import java.lang.reflect.Array;

public final class ByteMatrix {
    private final byte[][] grid;
    private final int width;
    private final int height;

    /**
     * Width and height are not checked; coordinates outside 0..width-1 or 0..height-1 throw
     * ArrayIndexOutOfBoundsException.
     */
    public ByteMatrix(int width, int height) {
        // rows are indexed by y, columns by x
        this.grid = (byte[][])Array.newInstance(Byte.TYPE, new int[]{height, width});
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return this.grid[y][x];
    }

    public void fill(byte value) {
        for(int y = 0; y < this.height; ++y) {
            for(int x = 0; x < this.width; ++x) {
                this.grid[y][x] = value;
            }
        }

    }

    public void set(int x, int y, int value) {
        // The cast keeps only the low eight bits, so 255 becomes -1 and 256 becomes 0.
        this.grid[y][x] = (byte)value;
    }

    public void setBit(int x, int y, boolean value) {
        this.grid[y][x] = (byte)(value?1:0);
    }

    /**
     * Returns the backing array itself, indexed [y][x], so writes through it change the matrix.
     */
    public byte[][] getGrid() {
        return this.grid;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public String toString() {
        // Each cell prints as two characters, which gives the 2 * width * height part of the
        // capacity; the newline after each row may make the builder grow.
        StringBuilder result = new StringBuilder(2 * this.width * this.height + 2);

        for(int y = 0; y < this.height; ++y) {
            for(int x = 0; x < this.width; ++x) {
                switch(this.grid[y][x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    // Any value other than 0 or 1 prints as two spaces, so such cells show as
                    // gaps.
                    default:
                        result.append("  ");
                }
            }

            result.append('\n');
        }

        return result.toString();
    }
}
