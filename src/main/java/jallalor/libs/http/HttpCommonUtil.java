/*
 * Turns an Apache HttpClient response into an HttpResult. It reads the whole body into bytes,
 * wrapping the entity to decompress it when the Content-Encoding mentions gzip. It then decodes
 * the bytes using the caller's charset, the Content-Type charset, or UTF-8. On every path where an
 * entity exists it consumes that entity afterwards. Non-200 responses are logged and still carry
 * their status code and decoded body.
 */
package jallalor.libs.http;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

import jallalor.libs.http.meta.ContentEncoding;
import jallalor.libs.http.meta.HttpResult;
import jallalor.libs.log.Logs;

public class HttpCommonUtil {
	/**
	 * 解析http返回的响应实体
	 */
	public static HttpResult parseHttpResponse(HttpResponse response, String resCharset,String uri) throws IOException {
        HttpResult httpResult = null;
        String result = null;
        Header[] responseHeaders = response.getAllHeaders();  
        HttpEntity entity = response.getEntity();
        try {
            // With no body, the result holds the status, an empty string and an empty byte array;
            // the finally block then skips consume because entity is null.
            if (entity == null) return new HttpResult(response.getStatusLine().getStatusCode(), "", responseHeaders, new byte[0]);
            // The match is a case-insensitive substring test on the header value.
            if (entity.getContentEncoding() != null && entity.getContentEncoding().getValue().toLowerCase().contains(ContentEncoding.GZIP.getName())) {
            	//httpResponse里有表明启用了gzip的Content-Encoding
            	//则使用gzip流的处理
            	entity = new GzipDecompressingEntity(entity);
            }
            //先取出字节流，再转换
            byte[] byteResult = EntityUtils.toByteArray(entity);  
            // Reads the charset parameter of Content-Type, which is null when the header has none.
            Charset curResCharset = ContentType.getOrDefault(entity).getCharset();
            // Only exactly 200 counts as success, so 201 or 204 take the error branch.
            if (response.getStatusLine().getStatusCode() == 200) {
            	// A caller-given name wins; an unknown name throws UnsupportedEncodingException,
            	// an IOException, after the finally block has run.
            	if (resCharset != null) {
            		result = new String(byteResult, resCharset);	
            	}else if (curResCharset != null && curResCharset.name().equals("ISO-8859-1")) {
            		//如果没有指定字符集，并且从头里获取的charset为ISO-8859-1
            		//优先使用UTF-8
            		result = new String(byteResult, StandardCharsets.UTF_8.name());
            	} else {
            		result = new String(byteResult, ObjectUtils.defaultIfNull(curResCharset, StandardCharsets.UTF_8));
				}
            	httpResult = new HttpResult(result, responseHeaders, byteResult);
            }else {
                Logs.error("fetch request return error status:" + uri + ", get " + response.getStatusLine().getStatusCode() + ".");
                //错误状态下同样把content内容放进结果
                if (resCharset != null) {
                    result = new String(byteResult, resCharset);
                } else {
                    result = new String(byteResult, ObjectUtils.defaultIfNull(curResCharset, StandardCharsets.UTF_8));
                }
                httpResult = new HttpResult(response.getStatusLine().getStatusCode(), result, responseHeaders, byteResult);
            }
        } finally {
            try {
                // The body is already read, so this mainly releases the stream; a failure here is
                // only logged, so it cannot replace the result or an earlier exception.
                if (entity != null) EntityUtils.consume(entity);
            } catch (IOException e) {
                Logs.error("Ensures that the entity content is fully consumed " + e.getMessage());
            }
        }
        return httpResult;
    }
}
