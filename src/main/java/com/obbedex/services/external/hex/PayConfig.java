package com.obbedex.services.external.hex;

/** Options of one payment in the pay layer; the channels here take the defaults. */
public class PayConfig {
    @Override
    public String toString() {
        return "PayConfig()";
    }
}
