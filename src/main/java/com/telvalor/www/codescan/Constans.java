/*
 * Holds twelve public int codes, numbered in sequence from 1000 to 1011, that name scan, decode
 * and encode events such as auto focus, decode success or failure, restart preview and quit.
 */
package com.telvalor.www.codescan;

public class Constans {
    public static final int auto_focus = 1000;
    public static final int decode = 1001;
    public static final int decode_failed = 1002;
    public static final int decode_succeeded = 1003;
    public static final int encode_failed = 1004;
    public static final int encode_succeeded = 1005;
    public static final int launch_product_query = 1006;
    public static final int quit = 1007;
    public static final int restart_preview = 1008;
    public static final int return_scan_result = 1009;
    public static final int search_book_contents_failed = 1010;
    public static final int search_book_contents_succeeded = 1011;
}
