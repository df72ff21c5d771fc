package com.smart.drip.model;

/**
 * Element type of FaultMessages.mArrayList, which is declared but never filled or read, so no
 * member is needed.
 */
public class FaultMessage {
}
