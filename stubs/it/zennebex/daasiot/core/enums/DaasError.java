// Stand-in for the DaaS IoT core library, which is not available here.
package it.zennebex.daasiot.core.enums;

public enum DaasError {
    ERROR_NONE,
    ERROR_INVALID_DRIVER,  // LINK_NONE, or a link with no enabled driver
    ERROR_INVALID_URI,     // a uri that can't be parsed or bound
    ERROR_UNKNOWN_ADDRESS, // the remote node has no known address
    ERROR_TIMEOUT          // the remote node did not answer
}
