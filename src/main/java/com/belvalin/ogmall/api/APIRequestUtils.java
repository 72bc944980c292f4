/*
 * Sends JSON requests encoded with the DESede helper, signs their URL parameters with an RSA
 * private key, and decodes the replies. post turns the request into JSON and encodes it as the
 * body. It then fills the parameter map from annotated fields plus a timestamp and hands body and
 * map to doPost, and parseResponseData decodes and parses the reply. The two helpers given to the
 * constructor are shared by every call.
 */
package com.belvalin.ogmall.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvalin.ogmall.api.exception.APIException;
import com.belvalin.ogmall.api.util.HttpRequest;
import com.belvalin.ogmall.api.util.JdkDESedeHelper;
import com.belvalin.ogmall.api.util.JdkRSASignatureHelper;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APIRequestUtils extends HttpRequest {
	public APIRequestUtils(JdkDESedeHelper desedeCoder, JdkRSASignatureHelper priKeySigner) {
		this.desedeCoder = desedeCoder;
		this.priKeySigner = priKeySigner;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public URI generateParamedUrl(String url, Map<String, ?> params, String charset) {
		Map<String, Object> paramsMap = (Map<String, Object>) params;
		paramsMap.remove(APIRequestData.PARAM_SIGN);
		String sign = APIUtils.signByPriKey(priKeySigner, paramsMap);
		paramsMap.put(APIRequestData.PARAM_SIGN, sign);
		
		return super.generateParamedUrl(url, params, charset);
	}
	
	/**
	 * Send Post request.
	 * @param url the full url, or the url is complete without param string.
	 */
	public <T extends APIResponseData> T post(String url, APIRequestData<T> reqData) {
		try {
			// Only subclass body fields reach the JSON, since shopNo, params and resDataType carry
			// @JsonIgnore.
			String json = new ObjectMapper().writeValueAsString(reqData);
			logger.trace("Json of request to url ({}) is: {}", url, json);
			String content = APIUtils.encodeByDesedePriKey(desedeCoder, json);
			
			prepareParams(reqData);
			String result = doPost(url, content, reqData.getParams());
			logger.trace("Origin response of request to url ({}) is: {}", url, result);
			
			return parseResponseData(result, reqData.getResDataType());
		} catch (JsonProcessingException e) {
			throw new APIException(e);
		}
	}
	
	protected <T extends APIResponseData> T parseResponseData(String result, Class<T> resType) {
		try {
			result = StringUtils.trimToEmpty(result);
			if(result.isEmpty()) {
				throw new APIException("Empty response.");
			}
			result = StringUtils.trimToEmpty(APIUtils.decodeByDesedeKey(desedeCoder, result));
			// The decoded text must start with { and end with }, or it is rejected before Jackson
			// sees it.
			if(result.isEmpty() || !result.startsWith("{") || !result.endsWith("}")) {
				throw new APIException("Empty or not json response.");
			}
			logger.trace("Decoded response is: {}", result);
			return new ObjectMapper().readValue(result, resType);
		} catch (IOException e) {
			throw new APIException(e);
		}
	}
	
	protected void prepareParams(APIRequestData reqData) {
		prepareParams(reqData.getClass(), reqData);
		
		reqData.prepareParams();
	}
	
	/**
	 * Walks from the runtime class up to Object, so subclass fields are copied before inherited
	 * ones like shopNo; a later field with the same name overwrites the earlier entry.
	 */
	protected void prepareParams(Class<?> klass, APIRequestData reqData) {
		if(Object.class.equals(klass)) {
			return;
		}
		
		Field[] fields = klass.getDeclaredFields();
		for(Field field : fields) {
			APIParam anno = field.getAnnotation(APIParam.class);
			if(anno != null) {
				Object value = null;
				try {
					PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(reqData, field.getName());
					// Prefers the getter and falls back to the raw field when no readable property
					// exists.
					if(pd != null && pd.getReadMethod() != null) {
						value = pd.getReadMethod().invoke(reqData);
					} else {
						field.setAccessible(true);
						value = field.get(reqData);
					}
					
					Class<? extends IAPIParamSerializer> sClass = anno.serializeClass();
					// A new serializer is made for each field, so the class needs a public no-arg
					// constructor.
					IAPIParamSerializer serializer = sClass.newInstance();
					value = serializer.serialize(value);
					
					reqData.getParams().put(field.getName(), value);
				} catch (Exception e) {
					throw new APIException(e);
				}
			}
		}
		
		prepareParams(klass.getSuperclass(), reqData);
	}
	
	protected JdkDESedeHelper desedeCoder;
	
	protected JdkRSASignatureHelper priKeySigner;
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
}
