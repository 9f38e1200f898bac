package com.syretix.weif.ad;

/** The order that a pay view offers. */
public class PayOrder {
}
