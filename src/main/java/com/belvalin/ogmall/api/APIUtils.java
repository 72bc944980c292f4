/*
 * Static helpers around the DESede helper and RSA signatures. Signing keeps only non-empty values
 * of a parameter map under lower-cased keys in a sorted map, joins them into key=value pairs
 * separated by &, and signs that text with MD5withRSA. Verification rebuilds the same text from a
 * servlet request's parameters minus sign and checks it against the sign value. writeResponse
 * sends an encoded APIResponseData as the HTTP body.
 */
package com.belvalin.ogmall.api;

import com.belvalin.ogmall.api.util.JdkDESedeHelper;
import com.belvalin.ogmall.api.util.JdkRSASignatureHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APIUtils {
	public static String decodeByDesedeKey(JdkDESedeHelper coder, String content) {
		return coder.getBase64DecodedText(content, APIConfig.charset);
	}
	
	public static String encodeByDesedePriKey(JdkDESedeHelper coder, String content) {
		return coder.getEncodedBase64(content, APIConfig.charset);
	}
	
	/**
	 * Picks 16 characters at random from CHARS.
	 */
	public static String genRandomString() {
		return RandomStringUtils.random(16, CHARS);
	}
	
	public static JdkDESedeHelper parseCoderByKeyHex(String keyHex) {
		return new JdkDESedeHelper(keyHex);
	}
	
	public static JdkRSASignatureHelper parseSignerByPriKey(String privateKey) {
		return new JdkRSASignatureHelper(privateKey, false, JdkRSASignatureHelper.DigestAlgorithm.MD5withRSA);
	}
	
	public static JdkRSASignatureHelper parseSignerByPubKey(String pubKey) {
		return new JdkRSASignatureHelper(pubKey, true, JdkRSASignatureHelper.DigestAlgorithm.MD5withRSA);
	}
	
	public static String signByPriKey(JdkRSASignatureHelper priKeySigner, String content) {
		return priKeySigner.getBase64Sign(content, APIConfig.charset);
	}
	
	public static String signByPriKey(JdkRSASignatureHelper priKeySigner, Map<String, ?> map) {
		// Flattening is off here, so a one-element list stays a list; the joined text is the same
		// either way.
		TreeMap<String, Object> toSignedMap = APIUtils.fitler2SignMap(map, false);
		String string1 = APIUtils.convert2SignString(toSignedMap);
		logger.debug("Original string1 is: {}", string1);
		
		return APIUtils.signByPriKey(priKeySigner, string1);
	}
	
	public static boolean verifyRequestParamsByPubKey(JdkRSASignatureHelper pubKey, HttpServletRequest req) {
		// Servlet parameters arrive as arrays, so flattening turns a single value into a plain
		// string, which the String cast on sign needs.
		TreeMap<String, Object> toSignedMap = fitler2SignMap(req.getParameterMap(), true);
		String sign = (String) toSignedMap.remove(APIRequestData.PARAM_SIGN);
		String string1 = APIUtils.convert2SignString(toSignedMap);
		logger.debug("Original string1 is: {}", string1);
		
		return APIUtils.verifySign(pubKey, string1, sign);
	}
	
	public static boolean verifySign(JdkRSASignatureHelper pubKeySigner, String content, String signature) {
		return pubKeySigner.verifyBase64Sign(content, "UTF-8", signature);
	}
	
	/**
	 * Charset and content type are set before getWriter, because the writer's encoding follows the
	 * charset set beforehand.
	 */
	public static void writeResponse(HttpServletResponse res, APIResponseData resData) throws IOException {
		res.setCharacterEncoding(APIConfig.charset);
		res.setContentType("application/json");
		res.getWriter().write(resData.toResponseText());
	}
	
	/**
	 * Example: {b=[x, y], shop=a} gives b=x&b=y&shop=a; each list element becomes its own pair,
	 * and an empty list adds nothing.
	 */
	private static String convert2SignString(TreeMap<String, Object> toSignedMap) {
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, Object> entry : toSignedMap.entrySet()) {
			Object values = entry.getValue();
			if(values instanceof Iterable<?>) {
				Iterable<?> iterable = (Iterable<?>) values;
				for(Object o : iterable) {
					if(sb.length() > 0) {
						sb.append("&");
					}
					sb.append(entry.getKey()).append("=").append(o);
				}
			} else {
				if(sb.length() > 0) {
					sb.append("&");
				}
				sb.append(entry.getKey()).append("=").append(values);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Keys are lower-cased, so keys that differ only in case end up as one entry and the one
	 * iterated last wins; the TreeMap keeps the keys in sorted order.
	 */
	private static TreeMap<String, Object> fitler2SignMap(Map<String, ?> map, boolean flatOneSizeCollection) {
		TreeMap<String, Object> toSignedMap = new TreeMap<String, Object>();
		for(Map.Entry<String, ?> entry : map.entrySet()) {
			if(entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			String key = entry.getKey().toLowerCase();
			Object values = entry.getValue();
			if(values == null) {
				continue;
			}
			if(values instanceof Iterable<?>) {
				Iterable<?> iterable = (Iterable<?>) values;
				List<String> vals = new ArrayList<String>();
				for(Object o : iterable) {
					if(o == null) {
						continue;
					}
					// Null and blank elements are dropped, and the kept ones are trimmed.
					String value = StringUtils.trimToEmpty(String.valueOf(o));
					if(value.isEmpty()) {
						continue;
					}
					vals.add(value);
				}
				// Example: [" b", "a", ""] becomes [a, b]; with flattening, a list left with one
				// element is stored as that string.
				if(flatOneSizeCollection && vals.size() == 1) {
					toSignedMap.put(key, vals.get(0));
				} else {
					Collections.sort(vals);
					toSignedMap.put(key, vals);
				}
			} else if(values instanceof Object[]) {
				List<String> vals = new ArrayList<String>();
				for(Object o : (Object[]) values) {
					if(o == null) {
						continue;
					}
					String value = StringUtils.trimToEmpty(String.valueOf(o));
					if(value.isEmpty()) {
						continue;
					}
					vals.add(value);
				}
				if(flatOneSizeCollection && vals.size() == 1) {
					toSignedMap.put(key, vals.get(0));
				} else {
					Collections.sort(vals);
					toSignedMap.put(key, vals);
				}
			} else {
				// Scalar values are trimmed and skipped when blank.
				String value = StringUtils.trimToEmpty(String.valueOf(values));
				if(value.isEmpty()) {
					continue;
				}
				toSignedMap.put(key, value);
			}
		}
		
		return toSignedMap;
	}
	
	private static Logger logger = LoggerFactory.getLogger(APIUtils.class);
	
	public static final String CHARS = "ABCDEFGHJKMNPQRSTWXYZabcdefhijkmnprstwxyz2345678";
}
