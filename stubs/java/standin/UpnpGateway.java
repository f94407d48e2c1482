/*
 * Imitates a UPnP gateway on loopback: a daemon thread answers SSDP searches with the address of a
 * fixed device description, and HTTP handlers serve three WANIPConnection actions, keeping
 * mappings in public fields.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a UPnP internet gateway (a router, which is not available here), run on 127.0.0.1
 * by the tests and the start. It answers SSDP searches on a UDP port with the address of its
 * device description, and serves the WANIPConnection calls GetExternalIPAddress, AddPortMapping
 * and DeletePortMapping over HTTP. Point the app at ssdpAddress() with the system property
 * xanite.upnp.gateway.
 */
public final class UpnpGateway {
    private static final String SERVICE = "urn:schemas-upnp-org:service:WANIPConnection:1";
    private final DatagramSocket ssdp;
    private final HttpServer http;
    /** The external address the gateway reports. */
    public volatile String externalAddress;
    /** Whether AddPortMapping succeeds. */
    public volatile boolean allowMappings = true;
    /** External port to internal client of the mappings open now; addedMappings counts all ever added. */
    public final Map<Integer, String> mappings = new ConcurrentHashMap<>();
    public volatile int addedMappings;

    public UpnpGateway(String externalAddress) throws IOException {
        this.externalAddress = externalAddress;
        ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/rootDesc.xml", this::description);
        http.createContext("/ctl/IPConn", this::control);
        http.start();
        Thread thread = new Thread(this::answerSearches, "upnp-gateway-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public String ssdpAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                // Any M-SEARCH is answered, whatever its search target; a real gateway answers
                // only targets it matches.
                if (!text.startsWith("M-SEARCH")) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=120\r\n"
                        + "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n"
                        + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/rootDesc.xml\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    private void description(HttpExchange exchange) throws IOException {
        reply(exchange, 200, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:InternetGatewayDevice:1</deviceType><deviceList><device>"
                + "<deviceType>urn:schemas-upnp-org:device:WANConnectionDevice:1</deviceType><serviceList><service>"
                + "<serviceType>" + SERVICE + "</serviceType><controlURL>/ctl/IPConn</controlURL>"
                + "</service></serviceList></device></deviceList></device></root>");
    }

    private void control(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction"));
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (action.contains("#GetExternalIPAddress")) {
            reply(exchange, 200, envelope("<u:GetExternalIPAddressResponse xmlns:u=\"" + SERVICE + "\"><NewExternalIPAddress>"
                    + externalAddress + "</NewExternalIPAddress></u:GetExternalIPAddressResponse>"));
        } else if (action.contains("#AddPortMapping") && allowMappings) {
            // Mappings are keyed by external port alone, ignoring protocol and lease, whereas a
            // real gateway keys them by external port and protocol.
            mappings.put(Integer.parseInt(field(body, "NewExternalPort")), field(body, "NewInternalClient"));
            addedMappings++;
            reply(exchange, 200, envelope("<u:AddPortMappingResponse xmlns:u=\"" + SERVICE + "\"/>"));
        } else if (action.contains("#DeletePortMapping")) {
            mappings.remove(Integer.parseInt(field(body, "NewExternalPort")));
            reply(exchange, 200, envelope("<u:DeletePortMappingResponse xmlns:u=\"" + SERVICE + "\"/>"));
        } else {
            // Unknown actions also get error 718 here, where a real gateway answers 401 Invalid
            // Action.
            reply(exchange, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                    + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>718</errorCode>"
                    + "<errorDescription>ConflictInMappingEntry</errorDescription></UPnPError></detail></s:Fault>"));
        }
    }

    private static String field(String xml, String tag) {
        Matcher matcher = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + content + "</s:Body></s:Envelope>";
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
