/*
 * Base class for a reply sent back to a client. The error code, message and success flag, plus any
 * subclass fields, become JSON that toResponseText encodes with the DESede helper. The coder and
 * responseText are kept out of the JSON. Error setters also mark the reply as failed.
 */
package com.belvalin.ogmall.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvalin.ogmall.api.exception.APIErrorType;
import com.belvalin.ogmall.api.exception.APIException;
import com.belvalin.ogmall.api.util.JdkDESedeHelper;
import com.belvalin.ogmall.api.util.StringFormatUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APIResponseData {
	/**
	 * Leaves the coder null, so set one with setDesedeCoder before calling toResponseText.
	 */
	protected APIResponseData() {
	}
	
	public APIResponseData(JdkDESedeHelper desedeCoder) {
		this.desedeCoder = desedeCoder;
		this.success = true;
	}
	
	public APIResponseData(JdkDESedeHelper desedeCoder, boolean success) {
		this.desedeCoder = desedeCoder;
		this.success = success;
	}
	
	public JdkDESedeHelper getDesedeCoder() {
		return desedeCoder;
	}

	public String getErrCode() {
		return this.errCode;
	}

	public String getErrMsg() {
		return this.errMsg;
	}

	public String getResponseText() {
		return responseText;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public APIResponseData setDesedeCoder(JdkDESedeHelper desedeCoder) {
		this.desedeCoder = desedeCoder;
		return this;
	}

	/**
	 * Each error setter clears success, so setSuccess(true) must come after it to report success
	 * with a code.
	 */
	public APIResponseData setErrCode(String errCode) {
		this.errCode = errCode;
		this.success = false;
		return this;
	}

	public APIResponseData setErrMsg(String errMsg) {
		this.errMsg = errMsg;
		this.success = false;
		return this;
	}

	/**
	 * A plain one-argument call picks the overload above and is not formatted.
	 */
	public APIResponseData setErrMsg(String errMsg, Object ...args) {
		this.errMsg = StringFormatUtils.formatIndex(errMsg, args);
		this.success = false;
		return this;
	}

	/**
	 * Takes the code and the message template from errType and formats the template with args.
	 */
	public APIResponseData setErrorType(APIErrorType errType, Object ...args) {
		this.errCode = errType.getErrCode();
		this.errMsg = StringFormatUtils.formatIndex(errType.getErrMsg(), args);
		this.success = false;
		return this;
	}

	public APIResponseData setResponseText(String responseText) {
		this.responseText = responseText;
		return this;
	}

	public APIResponseData setSuccess(boolean success) {
		this.success = success;
		return this;
	}
	
	/**
	 * Fails on a null coder; the returned text is the coder's encoding of the JSON.
	 */
	public String toResponseText() {
		try {
			String res = new ObjectMapper().writeValueAsString(this);
			return APIUtils.encodeByDesedePriKey(desedeCoder, res);
		} catch (JsonProcessingException e) {
			throw new APIException(e);
		}
	}
	
	/*
	 * +++++++++++++++++++++++++++++++Response Data+++++++++++++++++++++++++++++
	 */
    @JsonIgnore
    private JdkDESedeHelper desedeCoder;
    
	private String errCode;
	
	private String errMsg;
	
	@JsonIgnore
	private String responseText;
	
	private boolean success;
}
