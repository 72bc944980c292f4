/*
 * Base class for an outgoing request: subclasses add JSON body fields, while the shop number, the
 * result type and a parameter map are kept out of the JSON. Before sending, the parameter map is
 * filled from @APIParam fields and then a timestamp, and the response is parsed into the result
 * type.
 */
package com.belvalin.ogmall.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvalin.ogmall.api.exception.APIException;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APIRequestData<T extends APIResponseData> {
	/**
	 * Used by Jackson in parse, so shopNo and resDataType stay null there.
	 */
	protected APIRequestData() {
	}
	
	public APIRequestData(String shopNo, Class<T> resDataType) {
		this.shopNo = shopNo;
		this.resDataType = resDataType;
	}
	
	public Map<String, Object> getParams() {
		return this.params;
	}
	
	public Class<T> getResDataType() {
		return this.resDataType;
	}
	
	public String getShopNo() {
		return shopNo;
	}
	
	/**
	 * Called after the annotated fields are copied, so it overwrites any field named timestamp;
	 * the value is epoch milliseconds as text.
	 */
	public void prepareParams() {
		this.params.put(PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
	}
	
	public APIRequestData setParams(Map<String, Object> params) {
		this.params = params;
		return this;
	}
	
	public APIRequestData setResDataType(Class<T> resDataType) {
		this.resDataType = resDataType;
		return this;
	}
	
	public APIRequestData setShopNo(String shopNo) {
		this.shopNo = shopNo;
		return this;
	}
	
	@JsonIgnore
	private Map<String, Object> params = new HashMap<String, Object>();
	
    @APIParam
    @JsonIgnore
	private String shopNo;
    
    @JsonIgnore
    private Class<T> resDataType;
    
    /*
     * +++++++++++++++++++++++++Statics methods and params+++++++++++++++++++++++
     */
    public static final String PARAM_SHOP_NO = "shopNo";
    public static final String PARAM_SIGN = "sign";
    public static final String PARAM_TIMESTAMP = "timestamp";
    
    /**
     * Any Jackson failure, including bad JSON, is rethrown wrapped in APIException.
     */
    public static <T extends APIRequestData> T parse(String content, Class<T> requestDataType) {
    	try {
			return new ObjectMapper().readValue(content, requestDataType);
		} catch (Exception e) {
			throw new APIException(e);
		}
    }
}
