/*
 * Fixed ARGB colour values, each fully opaque because its top byte is ff.
 */
package com.smart.drip.model;

public class Colors {
    public static final int DRAK_BLUE = 0xff295a77;
    public static final int DRAK_YELLOW = 0xffffe5b4;
    public static final int BLUE = 0xff0070ac;
    public static final int YELLOW = 0xffffa618;
}
