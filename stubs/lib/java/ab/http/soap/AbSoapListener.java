// Small replacement for the ab.http.soap client (no registry serves it), written from this app's callers.
package ab.http.soap;

/**
 * Result of one SOAP call: the method's return string, or a failure code.
 */
public abstract class AbSoapListener {

    public abstract void onSuccess(int statusCode, String content);

    public abstract void onFailure(int statusCode, String content, Throwable error);
}
