// Stand-in for the DaaS IoT core library, which is not available here.
package it.zennebex.daasiot.core.entity;

public class DDO {

    private long origin;
    private String payload;

    public long getOrigin() { return origin; }
    public void setOrigin(long origin) { this.origin = origin; }

    public String getPayload() { return payload; }
    public void setPayload(String payload) { this.payload = payload; }
}
