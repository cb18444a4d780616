/*
 * Runs two nodes side by side and drives them only through their HTTP endpoints, comparing the
 * exact text each returns. Both contexts start once before all tests and are shared. The @Order
 * sequence is required because each test builds on what the previous one left: the DIN mapped in
 * order 1 is the one that cannot be located in order 2, and the reset and shutdown in orders 4 and
 * 5 undo state that the earlier tests depend on.
 */
package it.zennebex.daasbean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.context.ConfigurableApplicationContext;

/** Two nodes, 101 and 102, each mapping the other over UDP on this machine. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DaasNodesTest {

    private ConfigurableApplicationContext first;
    private ConfigurableApplicationContext second;

    @BeforeAll
    void startTwoNodes() throws Exception {
        // Both ports are chosen before either node starts, because each node's settings need its
        // own port and its peer's.
        int firstPort = Nodes.freeUdpPort();
        int secondPort = Nodes.freeUdpPort();
        first = node(101, firstPort, 102, secondPort);
        second = node(102, secondPort, 101, firstPort);
    }

    private static ConfigurableApplicationContext node(int din, int port, int remoteDin, int remotePort) {
        return Nodes.start("--daas.din=" + din,
                "--daas.list-drivers[0].link-type=LINK_INET4",
                "--daas.list-drivers[0].uri=127.0.0.1:" + port,
                "--daas.list-maps[0].remote-din=" + remoteDin,
                "--daas.list-maps[0].link-type=LINK_INET4",
                "--daas.list-maps[0].uri=127.0.0.1:" + remotePort);
    }

    @AfterAll
    void stopNodes() {
        first.close();
        second.close();
    }

    @Test
    @Order(1)
    void mapAddsANodeThatStatusCounts() {
        // Node 101 already maps 102 from its start settings, so adding 103 brings the count to 2.
        assertEquals("[DaaS] map(103) -> ERROR_NONE", Nodes.get(first, "/daas/map?remoteDin=103"));
        assertEquals("[DaaS] Node Status: NodeState[din=101, sid=100, running=true, mappedNodes=2]",
                Nodes.get(first, "/daas/status"));
    }

    @Test
    @Order(2)
    void locateReachesThePeerOnly() {
        // 103 was mapped in order 1 by DIN alone, with no uri, so it has no address to reach.
        assertEquals("[DaaS] locate(102) -> ERROR_NONE", Nodes.get(first, "/daas/locate?remoteDin=102"));
        assertEquals("[DaaS] locate(103) -> ERROR_UNKNOWN_ADDRESS", Nodes.get(first, "/daas/locate?remoteDin=103"));
    }

    @Test
    @Order(3)
    void pushedDdoIsPulledOnceOnThePeer() throws Exception {
        assertEquals("[DaaS] push(102) -> ERROR_NONE",
                Nodes.post(first, "/daas/push?remoteDin=102", "{\"payload\":\"hello\"}"));
        String pulled = null;
        // Delivery happens asynchronously over UDP, so pull is retried up to 50 times at 100 ms
        // intervals, about five seconds, until the body no longer starts with the "[DaaS]" prefix
        // of a status message; the null check only lets the first pass in.
        for (int i = 0; i < 50 && (pulled == null || pulled.startsWith("[DaaS]")); i++) {
            Thread.sleep(100);
            pulled = Nodes.get(second, "/daas/pull?remoteDin=101");
        }
        assertEquals("{\"origin\":101,\"payload\":\"hello\"}", pulled);
        // A second pull finds the queue empty, which shows the DDO is delivered once.
        assertEquals("[DaaS] No data received.", Nodes.get(second, "/daas/pull?remoteDin=101"));
    }

    @Test
    @Order(4)
    void resetEmptiesTheNodeTable() {
        assertEquals("[DaaS] Node reset executed.", Nodes.get(first, "/daas/reset"));
        // Reset drops every mapping, including 102 from the settings, while the node keeps
        // running.
        assertEquals("[DaaS] Node Status: NodeState[din=101, sid=100, running=true, mappedNodes=0]",
                Nodes.get(first, "/daas/status"));
    }

    @Test
    @Order(5)
    void shutdownStopsTheNode() {
        // This runs last because the second node stays unusable for any later test.
        assertEquals("[DaaS] Node shutdown completed.", Nodes.get(second, "/daas/shutdown"));
        assertEquals("[DaaS] Error getting status: DaaS Agent not initialized or already closed.",
                Nodes.get(second, "/daas/status"));
    }
}
