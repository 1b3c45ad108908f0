// Small replacement for the ab.http.soap client (no registry serves it), written from this app's callers.
package ab.http.soap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A blocking SOAP 1.1 call over HTTP: posts an envelope holding the method and its parameters and
 * returns the text of the method's return element. A failed connection comes out as a
 * ConnectException; a broken exchange, an HTTP error status, a SOAP fault or an unreadable envelope
 * as another IOException.
 */
public class AbSoapClient {

    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    public static String call(String url, String namespace, String method, AbSoapParams params) throws IOException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENVELOPE_NS).append("\"><soap:Body><")
                .append(method).append(namespace == null ? "" : " xmlns=\"" + escape(namespace) + "\"").append('>');
        for (Map.Entry<String, String> param : params.params.entrySet()) {
            body.append('<').append(param.getKey()).append('>').append(escape(param.getValue()))
                    .append("</").append(param.getKey()).append('>');
        }
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(20 * 1000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + (namespace == null ? "" : namespace) + method + "\"");
        try {
            try {
                connection.connect();
            } catch (IOException e) {
                // Whatever stops the connection (refused, unknown host, timeout) means the server cannot be reached.
                throw (ConnectException) new ConnectException(e.toString()).initCause(e);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            try {
                return readReturn(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Body → the method's response element → its first child element, whose text is the return value.
     */
    private static String readReturn(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            Element response = firstChild(firstChild(envelope, "Body"), null);
            if (response == null || "Fault".equals(response.getLocalName())) {
                throw new IOException("SOAP fault or empty body");
            }
            Element value = firstChild(response, null);
            if (value == null) {
                throw new IOException("no return value");
            }
            return value.getTextContent();
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException("unreadable SOAP answer", e);
        }
    }

    private static Element firstChild(Element parent, String localName) throws IOException {
        if (parent == null) {
            throw new IOException("no SOAP body");
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
