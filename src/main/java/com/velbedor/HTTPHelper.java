/*
 * Sends one HTTP request with HttpURLConnection and returns the response body as a string. GET
 * parameters go into the query string, while other methods write them as a UTF-8 body. Any
 * exception is printed, and the method returns whatever text had been read by then.
 */
package com.velbedor;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPHelper{
    /**
     * @name 向特定URL发送请求,并解析返回结果.
     * @param url 发送请求的URL
     * @param param 请求参数，请求参数应该是 param1=value1&param2=value2 的形式
     * @param method 发送请求使用的方法  GET / POST
     * @param headers 发送请求的Header
     * @return 返回结果
     */
    public static String getHttpResult(String url, String param, String method, Pair<String, String> headers){
    	String result = "";
    	HttpURLConnection conn = null;
    	try {
    		// A GET takes no body: its parameters go in the query string (a null param throws here).
    		boolean isGet = "GET".equalsIgnoreCase(method);
    		// For example, a url ending in p?a=1 with param b=2 becomes p?a=1&b=2; without an
    		// existing "?", the separator is "?".
    		URL cocos2dURL = new URL(isGet && !param.isEmpty() ? url + (url.contains("?") ? "&" : "?") + param : url);		                
		    conn = (HttpURLConnection) cocos2dURL.openConnection();
			// Only one extra header can be set, using the pair's first element as the name and its
			// second as the value.
			if (headers != null)
				conn.setRequestProperty(headers.first, headers.second);
			// A null method is not treated as GET: isGet is false, so the parameters are still
			// sent as a body.
			if (method != null){
				conn.setRequestMethod(method);
			}
			conn.setDoInput(true);
			conn.setDoOutput(!isGet);
			conn.setUseCaches(false);
			// Redirects are not followed, so the body of a 3xx reply is what gets read.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Accept-Charset", "utf-8");        
			// Connecting and reading each time out after 10 seconds, and a timeout ends in the
			// catch block.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			                
			if (!isGet) {
				// With a non-GET method, a null param throws here and is caught below.
				byte[] sendBytes = param.getBytes("UTF-8");
				OutputStream outStream = conn.getOutputStream();
				outStream.write(sendBytes);
				outStream.flush();
				outStream.close();
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null){
				// readLine drops line breaks, so a multi-line body comes back joined into a single
				// line.
				result += line;
			}
			reader.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	finally{
    		if (conn != null){
    			try{
    				// Runs whether the request succeeded or failed, so the connection is released
    				// either way.
    				conn.disconnect();
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    	}
		return result;
    }
}
