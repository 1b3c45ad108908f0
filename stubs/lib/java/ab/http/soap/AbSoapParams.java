// Small replacement for the ab.http.soap client (no registry serves it), written from this app's callers.
package ab.http.soap;

import java.util.Map;

/**
 * The parameters of one SOAP call, sent in the map's order as child elements of the method element.
 */
public class AbSoapParams {

    final Map<String, String> params;

    public AbSoapParams(Map<String, String> params) {
        this.params = params;
    }
}
