// Stand-in for the DaaS IoT core library, which is not available here.
package it.zennebex.daasiot.core.types;

public record NodeState(long din, int sid, boolean running, int mappedNodes) {
}
