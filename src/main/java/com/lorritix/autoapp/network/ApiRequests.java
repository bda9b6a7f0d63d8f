package com.lorritix.autoapp.network;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基础接口请求单元；
 * 
 */
public class ApiRequests {
	
	// 生成默认请求签名，相关的http请求接口；
	// typeOfT is the concrete type Gson parses the reply into (a type variable is erased at run time).
	public static <T> GsonGetRequest getRequest(String uri,Map<String, String> paramsMap, Type typeOfT,
			Response.Listener<T> onSucces,Response.ErrorListener onError) {
		
		// The uri is appended as-is, so it must carry its own leading path separator.
		String url = "https://www.dealer-portal.example"+uri; // 拼接默认http api请求URL地址；
		
		//检测授权秘钥 (仅作为默认逻辑);
		if (paramsMap != null && !paramsMap.isEmpty()) {
			// Signing runs only for a non-null, non-empty map; null or empty params give an
			// unsigned request with no query.
			ApiParams.getInstance().genAuthKey(url, paramsMap);
			// The signed params go on the URL as its query, each key and value URL-encoded.
			try {
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
					url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncoder.encode(entry.getKey(), "UTF-8")
							+ "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		GsonGetRequest request = new GsonGetRequest<T, T>(
				url,
				typeOfT,
				new Gson(), 
				onSucces,
				onError);

		return request;

	}
	
	
	// 生成默认请求签名，相关的http请求接口；
	public static <T> GsonPostRequest postRequest(String uri,
			Map<String, String> paramsMap, Type typeOfT, Response.Listener<T> onSucces,
			Response.ErrorListener onError) {


		String url = "https://www.dealer-portal.example"+uri; // 拼接默认http api请求URL地址；
		// Stays empty when paramsMap is null or empty, so the body sent is an empty string.
		String params = ""; 
		
		//对可能出现中文的地址编码
		try {
			// Only characters a URL can't carry (such as Chinese) are percent-encoded; scheme, host
			// and slashes stay. If encoding throws, url keeps the unencoded value built above.
			url = new URI("https://www.dealer-portal.example"+uri).toASCIIString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 参数值的转义；
		if (paramsMap != null && !paramsMap.isEmpty()) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<Map>() {}.getType(); 
				// The map is serialised as one JSON object; a failure here leaves params empty.
				params = gson.toJson(paramsMap, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//检测授权秘钥 (仅作为默认逻辑);
		if (paramsMap != null && !paramsMap.isEmpty()) {
			ApiParams.getInstance().genAuthKey(url, paramsMap);
		}
	
		GsonPostRequest request = new GsonPostRequest<T, T>(
				url,params, typeOfT, new Gson(), onSucces, onError); //typeOfT对应fromJson的第二个参数类型;
		
		//是否开启缓存策略；
		request.setShouldCache(false);
		
		return request;

	}

}
