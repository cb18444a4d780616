/*
 * Holds the node settings bound from configuration keys under the daas prefix: an enable switch,
 * the node's name, DIN and SID, and two optional lists of link drivers and remote-node mappings.
 * The nested DriverConfig and MapConfig entries keep their link type loosely typed. Each resolves
 * it to an integer link code through getLinkTypeValue, falling back to the LINK_NONE code when the
 * value is missing, unrecognised or of another type. The agent service reads these values at
 * startup: first the enable switch, then the identity, then the drivers, then the maps.
 */
package it.zennebex.daasbean.config;

import it.zennebex.daasiot.core.enums.LinkType;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "daas")
public class DaasProperties {

    /**
     * When false, the agent's startup returns before creating any library object, so every agent
     * operation later fails its initialization check.
     */
    private boolean enable;
    private String nodeName;
    /**
     * Passed to doInit together with sid, with sid first and din second.
     */
    private int din;
    private int sid;
    /**
     * May be null when no drivers are configured; startup then skips driver enabling.
     */
    private List<DriverConfig> listDrivers;
    /**
     * May be null when no remote nodes are configured; startup then skips the mapping step.
     */
    private List<MapConfig> listMaps;

    // --- Getters & Setters ---
    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }

    public String getNodeName() { return nodeName; }
    public void setNodeName(String nodeName) { this.nodeName = nodeName; }

    public int getDin() { return din; }
    public void setDin(int din) { this.din = din; }

    public int getSid() { return sid; }
    public void setSid(int sid) { this.sid = sid; }

    public List<DriverConfig> getListDrivers() { return listDrivers; }
    public void setListDrivers(List<DriverConfig> listDrivers) { this.listDrivers = listDrivers; }

    public List<MapConfig> getListMaps() { return listMaps; }
    public void setListMaps(List<MapConfig> listMaps) { this.listMaps = listMaps; }

    // --- Sub-class: DriverConfig ---
    public static class DriverConfig {
        private Object linkType; // può essere int o String
        private String uri;

        public Object getLinkType() {
            return linkType;
        }
        public void setLinkType(Object linkType) {
            this.linkType = linkType;
        }

        public String getUri() {
            return uri;
        }
        public void setUri(String uri) {
            this.uri = uri;
        }

        /**
         * Converts linkType (Int or String) to the enum code (int).
         */
        public int getLinkTypeValue() {
            // A missing link type resolves to the LINK_NONE code rather than failing, so an entry
            // without one still reaches enableDriver.
            if (linkType == null) {
                return LinkType.LINK_NONE.getCode();
            }
            // If it's an Integer (or Number)
            if (linkType instanceof Number num) {
                // Numbers are taken as codes directly, with no check that they name a LinkType;
                // intValue drops any fraction, so 2.9 gives 2.
                return num.intValue();
            }
            // If it's a String, assume it's the enum name → convert to the enum's code
            if (linkType instanceof String str) {
                // Enum valueOf matches the constant name exactly and case-sensitively; an unknown
                // name throws IllegalArgumentException, which becomes LINK_NONE after a warning on
                // standard error.
                try {
                    LinkType enumValue = LinkType.valueOf(str);
                    return enumValue.getCode();
                } catch (IllegalArgumentException e) {
                    System.err.println("[DaaS] Invalid link type: " + str + ", defaulting to LINK_NONE");
                    return LinkType.LINK_NONE.getCode();
                }
            }
            // otherwise
            return LinkType.LINK_NONE.getCode();
        }

        @Override
        public String toString() {
            return "DriverConfig{linkType=" + linkType + ", uri='" + uri + "'}";
        }
    }

    // --- Sub-class: MapConfig ---
    public static class MapConfig {
        /**
         * DIN of the remote node, passed to map at startup together with this entry's resolved
         * link and uri.
         */
        private int remoteDin;
        private Object linkType; // Can be int or String convertible via valueOf
        private String uri;

        public int getRemoteDin() {
            return remoteDin;
        }
        public void setRemoteDin(int remoteDin) {
            this.remoteDin = remoteDin;
        }

        public Object getLinkType() {
            return linkType;
        }
        public void setLinkType(Object linkType) {
            this.linkType = linkType;
        }

        public String getUri() {
            return uri;
        }
        public void setUri(String uri) {
            this.uri = uri;
        }

        /**
         * Converts linkType (Int or String) to the final enum code (int).
         */
        public int getLinkTypeValue() {
            // Same resolution as DriverConfig: null, an unknown name or any other value type, such
            // as a list, all give the LINK_NONE code.
            if (linkType == null) {
                return LinkType.LINK_NONE.getCode();
            }
            if (linkType instanceof Number num) {
                return num.intValue();
            }
            if (linkType instanceof String str) {
                try {
                    LinkType enumValue = LinkType.valueOf(str);
                    return enumValue.getCode();
                } catch (IllegalArgumentException e) {
                    System.err.println("[DaaS] Invalid link type: " + str + ", defaulting to LINK_NONE");
                    return LinkType.LINK_NONE.getCode();
                }
            }
            return LinkType.LINK_NONE.getCode();
        }

        @Override
        public String toString() {
            return "MapConfig{remoteDin=" + remoteDin
                    + ", linkType=" + linkType
                    + ", uri='" + uri + "'}";
        }
    }
}
