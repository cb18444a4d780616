/*
 * Exposes the agent's operations as HTTP endpoints under /daas, each delegating one call to the
 * shared agent service and turning the outcome into readable text. Every handler catches any
 * exception and returns its message as the response body instead of an error status. A request to
 * an uninitialised agent therefore still answers normally, carrying the service's not-initialised
 * message. Calling shutdown here releases the node for the rest of the application's life, and
 * later calls to the other endpoints then report failure.
 */
package it.zennebex.daasbean.controller;

import it.zennebex.daasbean.service.DaasAgentService;
import it.zennebex.daasiot.core.entity.DDO;
import it.zennebex.daasiot.core.enums.DaasError;
import it.zennebex.daasiot.core.types.NodeState;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DaasController {

    private final DaasAgentService daasAgentService;

    public DaasController(DaasAgentService daasAgentService) {
        this.daasAgentService = daasAgentService;
    }

    @GetMapping("/daas/status")
    public String getStatus() {
        try {
            NodeState state = daasAgentService.getStatus();
            return "[DaaS] Node Status: " + state;
        } catch (Exception e) {
            return "[DaaS] Error getting status: " + e.getMessage();
        }
    }

    @GetMapping("/daas/reset")
    public String reset() {
        try {
            daasAgentService.reset();
            return "[DaaS] Node reset executed.";
        } catch (Exception e) {
            return "[DaaS] Reset failed: " + e.getMessage();
        }
    }

    @GetMapping("/daas/map")
    public String mapNode(@RequestParam long remoteDin) {
        try {
            DaasError result = daasAgentService.mapNode(remoteDin);
            return "[DaaS] map(" + remoteDin + ") -> " + result;
        } catch (Exception e) {
            return "[DaaS] Map failed: " + e.getMessage();
        }
    }

    @GetMapping("/daas/locate")
    public String locate(@RequestParam long remoteDin) {
        try {
            DaasError result = daasAgentService.locate(remoteDin);
            return "[DaaS] locate(" + remoteDin + ") -> " + result;
        } catch (Exception e) {
            return "[DaaS] Locate failed: " + e.getMessage();
        }
    }

    @PostMapping("/daas/push")
    public String push(@RequestParam long remoteDin, @RequestBody DDO payload) {
        try {
            DaasError result = daasAgentService.push(payload, remoteDin);
            return "[DaaS] push(" + remoteDin + ") -> " + result;
        } catch (Exception e) {
            return "[DaaS] Push failed: " + e.getMessage();
        }
    }

    @GetMapping("/daas/pull")
    public Object pull(@RequestParam long remoteDin) {
        try {
            DDO result = daasAgentService.pull(remoteDin);
            // Returns the DDO itself, which Spring serializes as the body, or a text notice when
            // the library gives null; the Object return type allows both.
            return result != null ? result : "[DaaS] No data received.";
        } catch (Exception e) {
            return "[DaaS] Pull failed: " + e.getMessage();
        }
    }

    @GetMapping("/daas/shutdown")
    public String shutdown() {
        try {
            // After this succeeds the container's own destroy callback finds no handle and does
            // nothing more.
            daasAgentService.shutdown();
            return "[DaaS] Node shutdown completed.";
        } catch (Exception e) {
            return "[DaaS] Shutdown failed: " + e.getMessage();
        }
    }
}
