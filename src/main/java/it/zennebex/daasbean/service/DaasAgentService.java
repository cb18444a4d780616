/*
 * Owns the single library handle for this node and controls its lifecycle. On startup, unless
 * disabled, it creates the handle and initialises it with the configured SID and DIN. It then
 * enables each configured driver, registers each configured remote mapping and starts the core
 * thread, and only then marks itself initialised. Every public operation is synchronized on this
 * instance and checks that flag and the handle first, so calls run one at a time and fail with
 * IllegalStateException before startup succeeds or after shutdown. Shutdown ends the node if it
 * was started, closes the handle and clears both fields.
 */
package it.zennebex.daasbean.service;

import it.zennebex.daasbean.config.DaasProperties;
import it.zennebex.daasiot.core.entity.DDO;
import it.zennebex.daasiot.core.entity.DaasAPI;
import it.zennebex.daasiot.core.enums.DaasError;
import it.zennebex.daasiot.core.enums.LinkType;
import it.zennebex.daasiot.core.enums.PerformeMode;
import it.zennebex.daasiot.core.types.NodeState;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.springframework.stereotype.Service;

@Service
public class DaasAgentService {

    private final DaasProperties properties;
    /**
     * Null until startup creates it and again after shutdown; stays non-null with initialized
     * false when startup fails after creating it.
     */
    private DaasAPI daasApi;
    /**
     * Set only after doPerform succeeds; it gates doEnd at shutdown and every public operation.
     */
    private boolean initialized = false;

    public DaasAgentService(DaasProperties properties) {
        this.properties = properties;
    }

    @PostConstruct
    public void init() {
        if (!properties.isEnable()) {
            System.out.println("[DaaS] Agent disabled via configuration.");
            return;
        }

        // Any failure below is logged and swallowed, so the application still starts; the agent
        // then stays uninitialised and its operations throw.
        try {
            daasApi = new DaasAPI();
            System.out.println("[DaaS] Library version: " + daasApi.getVersion());
            System.out.printf("[DaaS] Node: %s (DIN=%d, SID=%d)%n",
                    properties.getNodeName(), properties.getDin(), properties.getSid());

            // --- Initialization ---
            DaasError initResult = daasApi.doInit(properties.getSid(), properties.getDin());
            if (initResult != DaasError.ERROR_NONE)
                throw new RuntimeException("[DaaS] Initialization failed: " + initResult);

            // --- Driver enabling ---
            if (properties.getListDrivers() != null) {
                for (DaasProperties.DriverConfig driver : properties.getListDrivers()) {
                    // The resolved code is turned back into a LinkType; results of enableDriver
                    // and map are only logged, so a driver or mapping that fails does not stop
                    // startup.
                    LinkType link = LinkType.valueOf(driver.getLinkTypeValue());
                    DaasError result = daasApi.enableDriver(link, driver.getUri());
                    System.out.printf("[DaaS] enableDriver(%s, %s) -> %s%n",
                            link.name(), driver.getUri(), result);
                }
            }

            // --- Mapping remote nodes ---
            if (properties.getListMaps() != null) {
                for (DaasProperties.MapConfig map : properties.getListMaps()) {
                    LinkType link = LinkType.valueOf(map.getLinkTypeValue());
                    DaasError result = daasApi.map(map.getRemoteDin(), link, map.getUri());
                    System.out.printf("[DaaS] map(remoteDin=%d, %s, %s) -> %s%n",
                            map.getRemoteDin(), link.name(), map.getUri(), result);
                }
            }

            // --- Node activation ---
            DaasError perf = daasApi.doPerform(PerformeMode.PERFORM_CORE_THREAD);
            if (perf != DaasError.ERROR_NONE)
                throw new RuntimeException("[DaaS] Perform failed: " + perf);

            initialized = true;
            System.out.println("[DaaS] Agent started successfully. Status: " + daasApi.getStatus());

        } catch (Exception e) {
            System.err.println("[DaaS] Initialization error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @PreDestroy
    public synchronized void shutdown() {
        // The null check makes a second call do nothing, since both the shutdown endpoint and the
        // container's destroy callback reach this method.
        if (daasApi != null) {
            try {
                System.out.println("[DaaS] Shutting down...");
                // doEnd is skipped when startup failed partway, but the handle is still closed.
                if (initialized) {
                    DaasError endResult = daasApi.doEnd();
                    System.out.println("[DaaS] doEnd() -> " + endResult);
                }
                daasApi.close();
                // If close throws, both fields keep their values and the error is only logged.
                initialized = false;
                daasApi = null;
                System.out.println("[DaaS] Agent stopped and resources released.");
            } catch (Exception e) {
                System.err.println("[DaaS] Error during shutdown: " + e.getMessage());
            }
        }
    }


    public synchronized NodeState getStatus() {
        ensureInitialized();
        return daasApi.getStatus();
    }

    public synchronized void reset() {
        ensureInitialized();
        DaasError err = daasApi.doReset();
        System.out.println("[DaaS] doReset() -> " + err);
    }

    // ===============================================================
    //  Security & Utility Methods
    // ===============================================================
    private void ensureInitialized() {
        // Both conditions are checked because shutdown clears the handle, while a failed startup
        // can leave a handle without the flag.
        if (!initialized || daasApi == null) {
            throw new IllegalStateException("DaaS Agent not initialized or already closed.");
        }
    }

    // ===============================================================
    //  COMMUNICATION METHODS
    // ===============================================================
    public synchronized DaasError mapNode(long remoteDin) {
        ensureInitialized();
        try {
            // This map call takes only the DIN, unlike the startup mapping that also passes link
            // type and URI; library exceptions are rewrapped with the DIN in the message, which
            // the controller shows.
            return daasApi.map(remoteDin);
        } catch (Exception e) {
            throw new RuntimeException("Map failed for DIN " + remoteDin + ": " + e.getMessage(), e);
        }
    }

    public synchronized DaasError locate(long remoteDin) {
        ensureInitialized();
        try {
            return daasApi.locate(remoteDin);
        } catch (Exception e) {
            throw new RuntimeException("Locate failed for DIN " + remoteDin + ": " + e.getMessage(), e);
        }
    }

    public synchronized DaasError push(DDO outboundDDO, long remoteDin) {
        ensureInitialized();
        try {
            return daasApi.push(remoteDin, outboundDDO);
        } catch (Exception e) {
            throw new RuntimeException("Push failed for DIN " + remoteDin + ": " + e.getMessage(), e);
        }
    }

    public synchronized DDO pull(long remoteDin) {
        ensureInitialized();
        try {
            // May return null, which the controller reports as no data received.
            return daasApi.pull(remoteDin);
        } catch (Exception e) {
            throw new RuntimeException("Pull failed for DIN " + remoteDin + ": " + e.getMessage(), e);
        }
    }

}
