// Stand-in for the DaaS IoT core library, which is not available here.
package it.zennebex.daasiot.core.enums;

public enum PerformeMode {
    PERFORM_CORE_THREAD
}
