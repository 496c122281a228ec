/*
 * Plain data holder for one peer's client name, address, port, flags, progress and two transfer
 * rates.
 */
package com.rsa.transguip.model;

public class Peer {

    public Peer() {

    }

    public String clientName;
    public String address;
    public long port;
    public String flagStr;
    public double progress;
    public long rateToClient;
    public long rateToPeer;
}
