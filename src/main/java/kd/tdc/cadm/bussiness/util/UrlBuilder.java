/*
 * Assembles a form link from a base URL, a form id and query parameters that are added in call
 * order through a chainable setter. Only the parameter values are URL-encoded.
 */
package kd.tdc.cadm.bussiness.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Builds the link that opens a form: {base}/index.html?formId={formId}&amp;{parameters}. */
public class UrlBuilder {
    private final String baseUrl;
    private final String formId;
    /**
     * Insertion order is the order the parameters appear in the link. Setting a name twice
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public UrlBuilder(String baseUrl, String formId) {
        this.baseUrl = baseUrl;
        this.formId = formId;
    }

    public UrlBuilder setParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public String builder() {
        StringBuilder url = new StringBuilder(baseUrl).append("/index.html?formId=").append(formId);
        // UTF-8 encoding applies only to values, so names, the base URL and the form id must
        // already be valid in a URL. A null value throws.
        parameters.forEach((name, value) -> url.append('&').append(name).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8)));
        return url.toString();
    }
}
