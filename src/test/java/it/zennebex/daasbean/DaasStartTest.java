/*
 * Checks how a single node starts from its settings: with a driver only, with the node switched
 * off, and how a driver or map link type given in different forms becomes a code. Each test starts
 * and closes its own context, so the tests share no state.
 */
package it.zennebex.daasbean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zennebex.daasbean.config.DaasProperties;
import it.zennebex.daasiot.core.enums.LinkType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

@ExtendWith(OutputCaptureExtension.class)
class DaasStartTest {

    @Test
    void startsItsNodeFromTheSettings() throws Exception {
        try (ConfigurableApplicationContext node = Nodes.start("--daas.list-drivers[0].link-type=LINK_INET4",
                "--daas.list-drivers[0].uri=127.0.0.1:" + Nodes.freeUdpPort())) {
            // Only a driver is passed, yet the status is expected to show DIN 101 and one mapped
            // node.
            assertEquals("[DaaS] Node Status: NodeState[din=101, sid=100, running=true, mappedNodes=1]",
                    Nodes.get(node, "/daas/status"));
        }
    }

    @Test
    void staysOffWhenDisabled() {
        try (ConfigurableApplicationContext node = Nodes.start("--daas.enable=false")) {
            assertEquals("[DaaS] Error getting status: DaaS Agent not initialized or already closed.",
                    Nodes.get(node, "/daas/status"));
        }
    }

    @Test
    void linkTypeIsGivenByNameByCodeOrNotAtAll(CapturedOutput output) {
        int inet4 = LinkType.LINK_INET4.getCode();
        int none = LinkType.LINK_NONE.getCode();
        // The inputs are a name, a numeric code, an unknown name and null; the last two both fall
        // back to the LINK_NONE code.
        Object[] given = {"LINK_INET4", inet4, "LINK_BOGUS", null};
        int[] expected = {inet4, inet4, none, none};
        for (int i = 0; i < given.length; i++) {
            DaasProperties.DriverConfig driver = new DaasProperties.DriverConfig();
            driver.setLinkType(given[i]);
            DaasProperties.MapConfig map = new DaasProperties.MapConfig();
            map.setLinkType(given[i]);
            assertEquals(expected[i], driver.getLinkTypeValue(), "driver " + given[i]);
            assertEquals(expected[i], map.getLinkTypeValue(), "map " + given[i]);
        }
        // Only the unknown name is expected to print a warning, which is read from the captured
        // standard error.
        assertTrue(output.getErr().contains("Invalid link type: LINK_BOGUS, defaulting to LINK_NONE"));
    }
}
