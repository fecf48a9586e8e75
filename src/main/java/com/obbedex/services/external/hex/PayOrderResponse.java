package com.obbedex.services.external.hex;

/** The order query's answer under the name the checkout reads it by. */
public class PayOrderResponse extends PayOrderResponse2 {
}
