package com.pelvavex.Object;

/**
 * One font of the text screen's font list.
 */
public class FontModel {
}
