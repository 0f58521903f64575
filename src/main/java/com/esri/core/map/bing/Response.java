/*
 * Parses a JSON response object into status fields and a list of typed results. The caller
 * supplies the result class, may call setOutSR, then calls fromJson. For each entry in each
 * resource set's resources array, fromJson creates one result instance and lets it parse itself
 * with the current outSR.
 */
package com.esri.core.map.bing;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class Response<V extends Result> {

	private String authenticationResultCode;

	private URL brandLogoUri;

	private String copyright;

	private int statusCode;

	private String statusDescription;

	private String traceId;

	/**
	 * Handed unchanged to each result's fromJson, so setOutSR must be called before parsing to
	 * take effect; otherwise results receive -1.
	 */
	private int outSR = -1;

	/**
	 * Null until a resourceSets key is read.
	 */
	private List<V> results;

	/**
	 * newInstance is called for every resource, so the class needs an accessible no-argument
	 * constructor, or fromJson throws.
	 */
	private Class<V> resultClass;

	public Response(Class<V> resultClass) {
		this.resultClass = resultClass;
	}

	public String getAuthenticationResultCode() {
		return authenticationResultCode;
	}

	public URL getBrandLogoUri() {
		return brandLogoUri;
	}

	public String getCopyright() {
		return copyright;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public String getTraceId() {
		return traceId;
	}

	public List<V> getResults() {
		return results;
	}

	public int getOutSR() {
		return outSR;
	}

	public void setOutSR(int outSR) {
		this.outSR = outSR;
	}

	public void fromJson(JsonParser jsonParser) throws IOException,
			IllegalAccessException, InstantiationException {
		if (!JsonSupport.isObjectStart(jsonParser))
			throw new EsriServiceException(
					"This response cannot be parsed.");

		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String name = jsonParser.getCurrentName();
			// Moves onto the value so each branch reads exactly that value; unknown keys are
			// skipped whole with skipChildren.
			jsonParser.nextToken();
			if ("authenticationResultCode".equals(name)) {
				authenticationResultCode = jsonParser.getText();
			} else if ("brandLogoUri".equals(name)) {
				// Text that is not a valid URL throws MalformedURLException, which is an
				// IOException.
				brandLogoUri = new URL(jsonParser.getText());
			} else if ("copyright".equals(name)) {
				copyright = jsonParser.getText();
			} else if ("statusCode".equals(name)) {
				statusCode = jsonParser.getIntValue();
			} else if ("statusDescription".equals(name)) {
				statusDescription = jsonParser.getText();
			} else if ("traceId".equals(name)) {
				traceId = jsonParser.getText();
			} else if ("resourceSets".equals(name)) {

				results = new ArrayList<V>();

				//each resource set holds a "resources" array of V.
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {

					while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
						name = jsonParser.getCurrentName();
						jsonParser.nextToken();
						if ("resources".equals(name)) {

							// Each element's fromJson must stop on that element's last token, or
							// the next nextToken call lands inside the element instead of on the
							// following one.
							while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
								V obj = resultClass.newInstance();
								obj.fromJson(jsonParser, outSR);
								results.add(obj);
							}

						} else
							jsonParser.skipChildren();
					}

				}

			} else
				jsonParser.skipChildren();
		}

	}
}
