// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.url;

/** The server address that message links point at; set by the "host.url" system property. */
public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("host.url", "http://localhost:8080/ierp");
    }
}
