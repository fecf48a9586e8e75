package com.obbedex.services.external.hex;

/**
 * A passed SMS check; the ticket vouches for it in the next step.
 */
public class TicketResponse extends BaseResponse {
    public String ticket;
}
