package com.belnofen.bean;

/**
 * Passed to native Belnofen_ReadBJTIDCard, which fills it.
 */
public class BJTCardInfo {
}
