// Stand-in for the SmartFox client API: where and how the client connects.
package welvedor.client.util;

/**
 * Every field starts at null, zero or false, while the real ConfigData starts with defaults such
 * as port 9933 and HTTP port 8080.
 */
public class ConfigData
{
    private String host;
    private int port;
    private String udpHost;
    private int udpPort;
    private int httpPort;
    private int httpsPort;
    private String zone;
    private boolean debug;
    private boolean useBBox;
    private String bboxHost;

    public String getHost() { return host; }

    public void setHost(String host) { this.host = host; }

    public int getPort() { return port; }

    public void setPort(int port) { this.port = port; }

    public void setUdpHost(String udpHost) { this.udpHost = udpHost; }

    public int getUdpPort() { return udpPort; }

    public void setUdpPort(int udpPort) { this.udpPort = udpPort; }

    public int getHttpPort() { return httpPort; }

    public void setHttpPort(int httpPort) { this.httpPort = httpPort; }

    public void setHttpsPort(int httpsPort) { this.httpsPort = httpsPort; }

    public void setZone(String zone) { this.zone = zone; }

    public void setDebug(boolean debug) { this.debug = debug; }

    public void setUseBBox(boolean useBBox) { this.useBBox = useBBox; }

    public void setBboxHost(String bboxHost) { this.bboxHost = bboxHost; }
}
