// Stand-in for the DaaS IoT core library, which is not available here.
package it.zennebex.daasiot.core.enums;

public enum LinkType {
    LINK_NONE(0),
    LINK_INET4(1); // UDP over IPv4, uri host:port

    private final int code;

    LinkType(int code) { this.code = code; }

    public int getCode() { return code; }

    public static LinkType valueOf(int code) {
        for (LinkType link : values()) {
            if (link.code == code) return link;
        }
        return LINK_NONE;
    }
}
