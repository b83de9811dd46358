package com.lanvebex.derivedoutput.docommonservices;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import matrix.db.Context;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and sends the REST requests of the derived-output services. The base URL of a service
 * comes from the JVM system property "&lt;service&gt;.url", e.g. -Dderivedformataccess.url=http://127.0.0.1:8091
 */
public class ENODORestServiceManager {

	private static final Logger _log = LoggerFactory.getLogger(ENODORestServiceManager.class);

	private Context _Context = null;

	public ENODORestServiceManager(Context iContext) {
		_Context = iContext;
	}

	public Context getContext() {
		return _Context;
	}

	/**
	 * @return the base URL of the service, or null when none is set
	 */
	public String getServiceUrl(String serviceName) {
		return System.getProperty(serviceName + ".url");
	}

	/**
	 * @return the base URL joined to the path, with one '/' between them
	 */
	public String getProxyUrl(String serviceBase, String path) {
		String base = serviceBase.endsWith("/") ? serviceBase.substring(0, serviceBase.length() - 1) : serviceBase;
		return base + path;
	}

	public HttpPost createPostServiceRequest(String url) {
		return new HttpPost(url);
	}

	public HttpGet createGetServiceRequest(String url) {
		return new HttpGet(url);
	}

	public HttpDelete createDeleteServiceRequest(String url) {
		return new HttpDelete(url);
	}

	/**
	 * Sends the request
	 * @return the answer's body as a JSON object, or null when the call or the parse fails
	 */
	public JsonObject JsonExecute(HttpUriRequest request) {
		_log.debug("JsonExecute {}", request);
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request);
				JsonReader reader = Json.createReader(new StringReader(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8)))) {
			return reader.readObject();
		} catch (IOException | RuntimeException e) {
			_log.error("Call to {} has failed", request.getURI(), e);
			return null;
		}
	}
}
