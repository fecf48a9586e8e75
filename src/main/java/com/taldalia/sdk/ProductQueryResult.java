package com.taldalia.sdk;

/**
 * One product of a channel's product query (TaldaLiaInitListener.onProductQueryResult).
 */
public class ProductQueryResult {
}
