/*
 * Sends GET, DELETE, POST and PUT requests through an Apache HttpClient held by the instance, and
 * returns the response body as a trimmed string. doGet and doDelete go through requestUrl, which
 * puts the parameter map into the query string. doPost and doPut go through one of the public
 * requestContent overloads, which send either the map as a url-encoded body or a raw string body,
 * and then hand off to the private requestContent to execute and read the reply. The client and
 * RequestConfig are instance state: init builds both, setUseSystemProxy rebuilds the client, and
 * the timeout setters rebuild the config.
 */
package com.belvalin.ogmall.api.util;

import com.belvalin.ogmall.api.exception.HttpRequestException;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP请求。每次请求均会创建新的连接。<br>
 * 创建 {@link HttpRequest} 实例后，必须调用 {@link #doPost(String, Map)} 或其他 doXxx(...) 方法进行请求处理。
 * 本类非线程安全类。<br>
 *
 */
public class HttpRequest
{
	/** 默认请求字符集, UTF-8 */
	public static final String DEF_REQ_CHARSET = "UTF-8";

	/** 默认请求内容类型, text/plain */
	public static final String DEF_REQ_CONTENT_TYPE = "text/plain";

	/** 默认响应字符集, UTF-8 */
	public static final String DEF_RES_CHARSET = "UTF-8";

	/**
	 * Builds the client and config right away from the field defaults: 30000 ms connect timeout,
	 * 10000 ms socket timeout, and the system-proxy flag copied from defaultUseSystemProxy.
	 */
	public HttpRequest()
	{
		this.init();
	}

	/**
	 * Flattens the map into pairs. An Iterable or Object[] value yields one pair per element under
	 * the same key, and any other value yields one pair. Each value is stringified and trimmed,
	 * with null becoming "". Example: {id=[1, " 2 "], q=null} gives id=1, id=2, q= in the map's
	 * iteration order. A null map throws NullPointerException from entrySet.
	 */
	public List<NameValuePair> convertToNameValuePaires(Map<String, ?> paramMap)
	{
		List<NameValuePair> params = new LinkedList<>();
		// 设置参数
		for (Map.Entry<String, ?> entry : paramMap.entrySet())
		{
			String key = entry.getKey();
			Object values = entry.getValue();
			if (values instanceof Iterable)
			{
				for (Object o : (Iterable<?>) values)
				{
					String value = o == null ? "" : StringUtils.trimToEmpty(String.valueOf(o));
					params.add(new BasicNameValuePair(key, value));
				}
			}
			else if (values instanceof Object[])
			{
				for (Object o : (Object[]) values)
				{
					String value = o == null ? "" : StringUtils.trimToEmpty(String.valueOf(o));
					params.add(new BasicNameValuePair(key, value));
				}
			}
			else
			{
				String value = values == null ? "" : StringUtils.trimToEmpty(String.valueOf(values));
				params.add(new BasicNameValuePair(key, value));
			}

		}
		return params;
	}

	/**
	 * The parameters travel in the query string built by generateParamedUrl, with the instance's
	 * request and response charsets.
	 */
	public String doDelete(String url, Map<String, ?> paramMap)
	{
		HttpDelete httpDelete = new HttpDelete(url);
		return this.requestUrl(url, paramMap, reqCharset, resCharset, httpDelete);
	}

	public String doGet(String url, Map<String, ?> paramMap)
	{
		HttpGet httpGet = new HttpGet(url);
		return this.requestUrl(url, paramMap, reqCharset, resCharset, httpGet);
	}

	/**
	 * Sends content as the body and paramMap as the query string, using the instance's content
	 * type and charsets.
	 */
	public String doPost(String url, String content, Map<String, ?> paramMap)
	{
		HttpPost httpPost = new HttpPost(url);
		return this.requestContent(url, content, paramMap, reqContentType, reqCharset, resCharset, httpPost);
	}

	/**
	 * execute post request, the parameters are sent as a url-encoded body (key=value&key1=value1) with the configured content type header.<br>
	 * Key followed by array value object(array or collection) will generate multi name/value pair to the body.
	 *
	 * @param paramMap
	 *            parameter
	 * @return the response string(NEVER NULL)
	 */
	public String doPost(String url, Map<String, ?> paramMap)
	{
		// This path uses the map-only requestContent overload, so the URL is used as given and the
		// parameters go only into the body.
		HttpPost httpPost = new HttpPost(url);
		return this.requestContent(url, paramMap, reqContentType, reqCharset, resCharset, httpPost);
	}

	public String doPut(String url, String content, Map<String, ?> paramMap)
	{
		HttpPut httpPut = new HttpPut(url);
		return this.requestContent(url, content, paramMap, reqContentType, reqCharset, resCharset, httpPut);
	}

	/**
	 * 编码url和参数。
	 */
	public URI generateParamedUrl(String url, Map<String, ?> paramMap, String charset)
	{
		StringBuilder sb = new StringBuilder(url);
		if (!url.contains("?"))
		{
			sb.append("?");
		}
		List<NameValuePair> params = convertToNameValuePaires(paramMap);
		// URLEncodedUtils.format percent-encodes each name and value in the given charset and
		// joins the pairs with "&".
		sb.append("&").append(URLEncodedUtils.format(params, charset));
		return URI.create(sb.toString());
	}

	public String getReqCharset()
	{
		return reqCharset;
	}

	public String getReqContentType()
	{
		return reqContentType;
	}

	public String getResCharset()
	{
		return resCharset;
	}

	public boolean isUseSystemProxy()
	{
		return useSystemProxy;
	}

	public String requestContent(String url, Map<String, ?> paramMap, String contentType, String reqCharset, String resCharset, HttpEntityEnclosingRequestBase requestBase)
	{
		if (!hasInit)
		{
			init();
		}
		logger.debug("Request to url ({}), params ({})", url, paramMap);
		try
		{
			// 设置参数
			List<NameValuePair> params = convertToNameValuePaires(paramMap);

			// 设置请求。
			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(params, reqCharset);
			// The header value comes from contentType, which defaults to text/plain, and not from
			// the form entity's own type.
			requestBase.addHeader("Content-Type", contentType);
			requestBase.setEntity(postEntity);
			// The URL is parsed as given, with no query added; a URISyntaxException is wrapped by
			// the catch below.
			requestBase.setURI(new URI(url));
			requestBase.setConfig(requestConfig);
		}
		catch (Exception e)
		{
			// If the failure happened before setURI, the message shows the URI the request object
			// was built with.
			throw new HttpRequestException("Request result error. Url is: " + requestBase.getURI(), e);
		}

		return this.requestContent(resCharset, requestBase);
	}

	/**
	 * 请求发送数据和参数。
	 * 
	 * @param content
	 *            发送的内容
	 * @param paramMap
	 *            参数
	 * @param contentType
	 *            内容的类型
	 * @param reqCharset
	 *            发送内容的编码
	 * @param resCharset
	 *            响应内容的编码
	 * @param requestBase
	 *            请求的base
	 * @return 返回的信息
	 */
	public String requestContent(String url, String content, Map<String, ?> paramMap, String contentType, String reqCharset, String resCharset, HttpEntityEnclosingRequestBase requestBase)
	{
		if (!hasInit)
		{
			init();
		}
		logger.debug("Request to url ({}), params ({})", url, paramMap);
		// 设置请求。
		StringEntity postEntity = new StringEntity(content, reqCharset);
		requestBase.addHeader("Content-Type", contentType);
		requestBase.setEntity(postEntity);
		// Here the body carries the raw content, so the map goes into the query string.
		requestBase.setURI(this.generateParamedUrl(url, paramMap, reqCharset));
		requestBase.setConfig(requestConfig);

		return this.requestContent(resCharset, requestBase);
	}

	public String requestUrl(String url, Map<String, ?> paramMap, String reqCharset, String resCharset, HttpRequestBase requestBase)
	{
		if (!hasInit)
		{
			init();
		}
		logger.debug("Request to url ({}), params ({})", url, paramMap);
		// 设置请求。
		requestBase.setURI(this.generateParamedUrl(url, paramMap, reqCharset));
		requestBase.setConfig(requestConfig);
		try
		{
			// 返回结果。
			logger.debug("Request to url ({}).", requestBase.getURI());
			// Executes on the shared client with the RequestConfig set just above.
			HttpResponse response = httpClient.execute(requestBase);

			// A status other than 200 is only logged, and the body is still returned, so the
			// return value alone does not show failure.
			if (response.getStatusLine().getStatusCode() != 200)
			{
				logger.warn("Response for url ({}) is not ok: {}", requestBase.getURI(), response);
			}
			// 获得响应实体
			HttpEntity entity = response.getEntity();
			// EntityUtils.toString reads the whole body, using a charset declared by the response
			// and falling back to resCharset. A missing entity gives "".
			String res = entity == null ? "" : StringUtils.trimToEmpty(EntityUtils.toString(entity, resCharset));
			// Only the logged copy has its line-break characters replaced; res is returned
			// unchanged.
			logger.debug("Request for url ({}) response is: {}", requestBase.getURI(), StringUtils.replaceChars(res, "\r\n", "\\r\\n"));
			return res;
		}
		catch (Exception e)
		{
			throw new HttpRequestException("Request result error. Url is: " + requestBase.getURI(), e);
		}
		finally
		{
			// Aborting in finally releases the connection on both success and failure. The body
			// has already been read into res by then.
			requestBase.abort();
		}
	}

	/**
	 * Rebuilds requestConfig from both timeout fields, which replaces any config given to
	 * setRequestConfig.
	 */
	public void setConnectTimeout(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
		this.resetRequestConfig();
	}

	/**
	 * A null or blank charset falls back to UTF-8. Returns this so setters can be chained; the
	 * content-type and response-charset setters below follow the same rule.
	 */
	public HttpRequest setReqCharset(String reqCharset)
	{
		this.reqCharset = reqCharset;
		if (StringUtils.trimToEmpty(reqCharset).isEmpty())
		{
			this.reqCharset = DEF_REQ_CHARSET;
		}
		return this;
	}

	public HttpRequest setReqContentType(String reqContentType)
	{
		this.reqContentType = reqContentType;
		if (StringUtils.trimToEmpty(reqContentType).isEmpty())
		{
			this.reqContentType = DEF_REQ_CONTENT_TYPE;
		}
		return this;
	}

	/**
	 * Used as given by later requests until a timeout setter rebuilds the config from the two
	 * timeout fields.
	 */
	public void setRequestConfig(RequestConfig requestConfig)
	{
		this.requestConfig = requestConfig;
	}

	public HttpRequest setResCharset(String resCharset)
	{
		this.resCharset = resCharset;
		if (StringUtils.trimToEmpty(resCharset).isEmpty())
		{
			this.resCharset = DEF_RES_CHARSET;
		}
		return this;
	}

	/**
	 * 设置Socket超时时间。
	 *
	 * @param socketTimeout
	 *            the socketTimeout to set, in ms. default 10000.
	 */
	public void setSocketTimeout(int socketTimeout)
	{
		this.socketTimeout = socketTimeout;
		this.resetRequestConfig();
	}

	/**
	 * Rebuilds the client at once, so the next request uses the new proxy setting.
	 */
	public HttpRequest setUseSystemProxy(boolean useSystemProxy)
	{
		this.useSystemProxy = useSystemProxy;
		this.buildHttpClient();
		return this;
	}

	private void buildHttpClient()
	{
		HttpClientBuilder hcBuilder = HttpClients.custom();
		// useSystemProperties lets the builder take proxy and related settings from JVM system
		// properties.
		this.httpClient = useSystemProxy ? hcBuilder.useSystemProperties().build() : hcBuilder.build();
	}

	private void init()
	{
		this.buildHttpClient();

		this.requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout).setConnectTimeout(connectTimeout).build();

		this.hasInit = true;
	}

	/**
	 * Runs the same execute, read, log and abort steps as requestUrl, for requests that carry an
	 * entity.
	 */
	private String requestContent(String resCharset, HttpEntityEnclosingRequestBase requestBase)
	{
		try
		{
			// 返回结果。
			logger.debug("Request to url ({}).", requestBase.getURI());
			HttpResponse response = httpClient.execute(requestBase);
			HttpEntity entity = response.getEntity();

			if (response.getStatusLine().getStatusCode() != 200)
			{
				logger.warn("Response for url ({}) is not ok: {}", requestBase.getURI(), response);
			}
			String res = entity == null ? "" : StringUtils.trimToEmpty(EntityUtils.toString(entity, resCharset));
			logger.debug("Request for url ({}) response is: {}", requestBase.getURI(), StringUtils.replaceChars(res, "\r\n", "\\r\\n"));
			return res;
		}
		catch (Exception e)
		{
			throw new HttpRequestException("Request result error. Url is: " + requestBase.getURI(), e);
		}
		finally
		{
			requestBase.abort();
		}
	}

	private void resetRequestConfig()
	{
		this.requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout).setConnectTimeout(connectTimeout).build();
	}

	/**
	 * Starts from defaultUseSystemProxy at construction. Assigning it directly does not rebuild
	 * the client; only setUseSystemProxy does.
	 */
	public boolean useSystemProxy = defaultUseSystemProxy;

	private CloseableHttpClient httpClient;

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private RequestConfig requestConfig;

	private String reqCharset = DEF_REQ_CHARSET;
	private String reqContentType = DEF_REQ_CONTENT_TYPE;
	private String resCharset = DEF_RES_CHARSET;
	private boolean hasInit = false;
	/**
	 * Both timeouts are in milliseconds and take effect only through RequestConfig.
	 */
	private int connectTimeout = 30000;
	private int socketTimeout = 10000;

	/**
	 * Read only when an instance is created, so changing it affects later instances only.
	 */
	public static boolean defaultUseSystemProxy = false;
}
