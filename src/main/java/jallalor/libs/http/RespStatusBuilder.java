/*
 * Builds response bodies as JSON or XML text in a StringBuffer. JSON variants put status and desc
 * into an org.json JSONObject, plus optional version, page/total, pidx, lastTimeStamp and data.
 * Any JSONException replaces the whole output with the shared RespConstant.JSON_ERROR buffer. XML
 * variants concatenate a fixed envelope with a head holding status and a CDATA desc, and an
 * optional data element holding caller-built XML inserted verbatim. ActionStatus overloads take
 * the code from inValue() and the text from getDescription() or an elapsed time such as "120ms",
 * then delegate to the int/String forms; message picks JSON or XML by a flag.
 */
package jallalor.libs.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jallalor.libs.http.meta.RespConstant;
import jallalor.libs.web.meta.ActionStatus;

public class RespStatusBuilder {
	
    /**
     * pre-defined json error message
     */
    public static StringBuffer jsonException() {
        // Returns the RespConstant.JSON_ERROR instance itself, the same object every JSON builder
        // here falls back to on JSONException.
        return RespConstant.JSON_ERROR;
    }

    
    /**
     * 响应json构造：不带数据
     * {"status":<status>, "desc":"<message content>"}
     */
    public static StringBuffer json(int statusCode, String statusMessage) {
        // org.json keeps keys in no guaranteed order, so clients must read fields by name, not
        // position.
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            // org.json removes the key when put gets a null value, so a null statusMessage leaves
            // desc out instead of writing null.
            resp.put("desc", statusMessage);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }

    /**
     * 响应json构造：不带数据，状态简单
     * {"status":<status>, "desc":"<message content>"}
     */
    public static StringBuffer json(ActionStatus actionStatus) {
    	// The status text comes from the enum's description, so this equals json(inValue(),
    	// getDescription()).
    	return json(actionStatus.inValue(), actionStatus.getDescription());
    }

    /**
     * 响应json构造：不带数据，处理完毕
     * {"status":<status>, "desc":"<message content>"}
     */
    public static StringBuffer json(ActionStatus actionStatus, long cost) {
    	// The elapsed time replaces the status text: cost 120 gives desc "120ms", and cost -5
    	// gives "-5ms".
    	return json(actionStatus.inValue(), Long.toString(cost) + "ms");
    }
    
    
    /**
     * 响应json构造：带数据
     * {"status":<status>, "desc":"<message content>", "version":<version>, "data":{<data>}}
     */
    public static StringBuffer json(int statusCode, String statusMessage, float version, JSONObject dataBlock) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            resp.put("desc", statusMessage);
            // A non-finite version such as Float.NaN makes put throw JSONException, so the caller
            // gets JSON_ERROR instead of a partial object.
            resp.put("version", version);
            // A null dataBlock removes the data key rather than writing JSON null.
            resp.put("data", dataBlock);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }

    /**
     * 响应json构造：带数据
     */
    public static StringBuffer json(int statusCode, String statusMessage, JSONObject dataBlock) {
        // Same as the versioned builder without the version key.
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            resp.put("desc", statusMessage);
            resp.put("data", dataBlock);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }
    
    
    /**
     * 响应json构造：带数据，状态简单
     * {"status":<status>, "desc":"<message content>", "data":{<data>}}
     */
    public static StringBuffer json(ActionStatus actionStatus, JSONObject dataBlock) {
    	// Goes through the three-argument builder, so no version key appears.
    	return json(actionStatus.inValue(), actionStatus.getDescription(), dataBlock);
    }

    /**
     * 响应json构造：带数据，处理完毕
     * {"status":<status>, "desc":"<message content>", "data":{<data>}}
     */
    public static StringBuffer json(ActionStatus actionStatus, long cost, float version, JSONObject dataBlock) {
    	// The elapsed time replaces the description here too; version passes through to the
    	// four-field builder.
    	return json(actionStatus.inValue(), Long.toString(cost) + "ms", version, dataBlock);
    }
    
    
    /**
     * 响应json构造：带数据，列表组件
     * 
     * {"status":<status>, "desc":"<message content>", "data":[{<data array>}]}
     * @param listedArrayDataBlock 数据块，参数传递时记得封成JSONArray
     */
    public static StringBuffer json(int statusCode, String statusMessage, float version, JSONArray listedArrayDataBlock) {
        // Differs from the JSONObject variant only in that data holds a JSONArray; a null array
        // drops the key.
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            resp.put("desc", statusMessage);
            resp.put("version", version);
            resp.put("data", listedArrayDataBlock);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }
    
    /**
     * 响应json构造：带数据，状态简单，列表组件
     * {"status":<status>, "desc":"<message content>", "data":[{<data array>}]}
     */
    public static StringBuffer json(ActionStatus actionStatus, long cost, float version, long timeStamp, JSONArray listedArrayDataBlock) {
    	// Delegates to the timestamp builder, so the output gains lastTimeStamp but no page
    	// fields.
    	return json(actionStatus.inValue(), Long.toString(cost) + "ms", version, timeStamp, listedArrayDataBlock);
    }
    
    
    /**
     * 响应json构造：带数据，列表组件
     * 
     * {"status":<status>, "desc":"<message content>", "data":[{<data array>}]}
     * @param listedArrayDataBlock 数据块，参数传递时记得封成JSONArray
     */
    public static StringBuffer json(int statusCode, String statusMessage, float version, long timeStamp, JSONArray listedArrayDataBlock) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            resp.put("desc", statusMessage);
            resp.put("version", version);
            resp.put("data", listedArrayDataBlock);
            // lastTimeStamp is written as the raw long the caller gave; no clock is read here.
            resp.put("lastTimeStamp", timeStamp);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }
    
    /**
     * 响应json构造：带数据，状态简单，JSONObject 组件
     * {"status":<status>, "desc":"<message content>", "data":{<data>}}
     */
    public static StringBuffer json(ActionStatus actionStatus, long cost, float version, long timeStamp, JSONObject joDataBlock) {
    	// Same shape as the JSONArray timestamp variant, but data is an object.
    	return json(actionStatus.inValue(), Long.toString(cost) + "ms", version, timeStamp, joDataBlock);
    }
    
    
    /**
     * 响应json构造：带数据，JSONObject 组件
     *   {
     *          status : <status code>,
     *          desc : <status description>,
     *          version : <interface Version>,
     *          lastTimeStamp : <last time stamp>,
     *          data: {<data>}
     *   }
     * @param joDataBlock 数据块，参数传递时记得封成JSONObject
     */
    public static StringBuffer json(int statusCode, String statusMessage, float version, long timeStamp, JSONObject joDataBlock) {
        // The field layout matches the JSONArray timestamp builder; only the type of data differs.
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            resp.put("desc", statusMessage);
            resp.put("version", version);
            resp.put("data", joDataBlock);
            resp.put("lastTimeStamp", timeStamp);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }
    
    /**
     * 响应json构造：带数据，状态简单，列表组件
     * {"status":<status>, "desc":"<message content>", "data":[{<data array>}]}
     */
    public static StringBuffer json(ActionStatus actionStatus, long cost, float version, JSONArray listedArrayDataBlock) {
    	// No timestamp here: delegates to the version-only JSONArray builder.
    	return json(actionStatus.inValue(), Long.toString(cost) + "ms", version, listedArrayDataBlock);
    }
    
    
    /**
     * 响应json构造：带数据，列表组件
     * 
     * {"status":<status>, "desc":"<message content>", "page":<page num>, "total":<total num>,  "data":[{<data array>}]}
     * @param listedArrayDataBlock 数据块，参数传递时记得封成JSONArray
     */
    public static StringBuffer json(int statusCode, String statusMessage, float version, int pageIndex, int totalPage, JSONArray listedArrayDataBlock) {
        // page and total are written as given, with no check that pageIndex lies within totalPage.
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            resp.put("desc", statusMessage);
            resp.put("version", version);
            resp.put("page", pageIndex);
            resp.put("total", totalPage);
            resp.put("data", listedArrayDataBlock);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }
    
    /**
     * JSONObject counterpart of the paged array builder above, with the same keys; data is dropped
     * when obj is null.
     */
    public static StringBuffer json(int statusCode, String statusMessage, float version, int pageIndex, int totalPage, JSONObject obj) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            resp.put("desc", statusMessage);
            resp.put("version", version);
            resp.put("page", pageIndex);
            resp.put("total", totalPage);
            resp.put("data", obj);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }
    
    /**
     * 响应json构造：带数据，状态简单，列表组件
     * {"status":<status>, "desc":"<message content>", "page":<page num>,  "total":<total num>,  "data":[{<data array>}]}
     */
    public static StringBuffer json(ActionStatus actionStatus, long cost, float version, int pageIndex, int totalPage, JSONArray listedArrayDataBlock) {
    	// Puts the elapsed time in desc, then calls the paged array builder; the order is
    	// pageIndex before totalPage, the reverse of the paged XML builders.
    	return json(actionStatus.inValue(), Long.toString(cost) + "ms", version, pageIndex, totalPage, listedArrayDataBlock);
    }
    
    /**
     * JSONObject form of the paged ActionStatus builder, with desc set to the cost, such as
     * "35ms".
     */
    public static StringBuffer json(ActionStatus actionStatus, long cost, float version, int pageIndex, int totalPage, JSONObject obj) {
    	return json(actionStatus.inValue(), Long.toString(cost) + "ms", version, pageIndex, totalPage, obj);
    }
    
    
    /**
     * json，状态 + 描述 + pidx + 数组化的数据
     */
    public static StringBuffer json(int statusCode, String statusMessage, long pidx, JSONArray listedArrayDataBlock) {
        // An int in the third position selects this overload over the float-version ones, because
        // int widens to long more specifically than to float. json(0, "ok", 1, arr) therefore
        // writes pidx 1, not version 1.0; pass 1f to get the version form.
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", statusCode);
            resp.put("desc", statusMessage);
            resp.put("pidx", pidx);
            resp.put("data", listedArrayDataBlock);
        } catch (JSONException e) {
            return RespConstant.JSON_ERROR;
        }            
        return new StringBuffer(resp.toString());
    }
    
    /**
     * 响应xml构造：不带数据
     */
    public static StringBuffer xml(int statusCode, String statusMessage) {
        // desc is wrapped in CDATA, so characters like < and & in the message need no escaping; a
        // null message appends the text "null".
        return new StringBuffer()
            .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
            .append("<resp>")
            .append("<head>")
                .append("<status>")
                .append(statusCode)
                .append("</status>")
                .append("<desc><![CDATA[")
                .append(statusMessage)
                .append("]]></desc>")
            .append("</head>")
            .append("</resp>");
    }
    
    
    /**
     * 响应xml构造：带数据
     * @param wellFormattedXmlDataBlock 需调用者自己构造数据块
     */
    public static StringBuffer xml(int statusCode, String statusMessage, String wellFormattedXmlDataBlock) {
        // The data block is appended verbatim between data tags, so the caller must supply
        // well-formed XML; a null String appends "null".
        return new StringBuffer()
            .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
            .append("<resp>")
            .append("<head>")
                .append("<status>")
                .append(statusCode)
                .append("</status>")
                .append("<desc><![CDATA[")
                .append(statusMessage)
                .append("]]></desc>")
            .append("</head>")
            .append("<data>")
                .append(wellFormattedXmlDataBlock)
            .append("</data>")
            .append("</resp>");
    }
    
    /**
     * Calls xml building method on the string of buffered xml data.
     */
    public static StringBuffer xml(ActionStatus status, StringBuffer wellFormattedXmlDataBlock) {
        // Converts the buffer to a String and delegates; a null buffer throws NullPointerException
        // here.
        return xml(status.inValue(), status.getDescription(), wellFormattedXmlDataBlock.toString());
    }
    
    
    /**
     * 响应xml构造：带数据
     * @param wellFormattedXmlDataBlock 需调用者自己构造数据块
     */
    public static StringBuffer xml(int statusCode, String statusMessage, StringBuffer wellFormattedXmlDataBlock) {
        // Only converts the buffer to a String, so the output is identical to the String form.
        return xml(statusCode, statusMessage, wellFormattedXmlDataBlock.toString());
    }
    
    
    /**
     * 响应xml构造：带数据，带页面
     * <pre>
     * {@code
     * | <resp>                               |
     * |    <head>                            |
     * |       <status>status</status>        |
     * |       <desc><![CDATA[desc]]></desc>  |
     * |       <page>2</page>                 |
     * |       <total>2</total>               |
     * |    </head>                           |
     * |    <data>                            |
     * |       ...                            |
     * |    </data>                           |
     * | </resp>                              |
     * }
     * </pre>
     */
    public static StringBuffer xml(int statusCode, String statusMessage, int pageCount, int pageIndex, String wellFormattedXmlDataBlock) {
        // page comes from pageIndex and total from pageCount; pageCount comes first in the
        // parameters, so swapped ints raise no error and only swap the tag values.
        return new StringBuffer()
            .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
            .append("<resp>")
            .append("<head>")
                .append("<status>")
                .append(statusCode)
                .append("</status>")
                .append("<desc><![CDATA[")
                .append(statusMessage)
                .append("]]></desc>")
                .append("<page>").append(pageIndex).append("</page>")
                .append("<total>").append(pageCount).append("</total>")
            .append("</head>")
            .append("<data>")
                .append(wellFormattedXmlDataBlock)
            .append("</data>")
            .append("</resp>");
    }
    
    /**
     * 响应xml构造：带数据，带页面
     */
    public static StringBuffer xml(int statusCode, String statusMessage, int pageCount, int pageIndex, StringBuffer wellFormattedXmlDataBlock) {
    	// Buffer form of the paged XML builder, with the same argument order.
    	return xml(statusCode, statusMessage, pageCount, pageIndex, wellFormattedXmlDataBlock.toString());
    }
    
    
    /**
     * Uses the status description for desc, unlike the JSON ActionStatus builders, which write the
     * elapsed time.
     */
    public static StringBuffer xml(ActionStatus actionStatus, int pageCount, int pageIndex, StringBuffer wellFormattedXmlDataBlock) {
    	return xml(actionStatus.inValue(), actionStatus.getDescription(), pageCount, pageIndex, wellFormattedXmlDataBlock.toString());
    }
    
    
    /**
     * pidx goes into the head after desc, in place of page and total.
     */
    public static StringBuffer xml(int statusCode, String statusMessage, long pidx, String wellFormattedXmlDataBlock) {
        return new StringBuffer()
            .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
            .append("<resp>")
            .append("<head>")
                .append("<status>")
                .append(statusCode)
                .append("</status>")
                .append("<desc><![CDATA[")
                .append(statusMessage)
                .append("]]></desc>")
                .append("<pidx>")
                .append(pidx)
                .append("</pidx>")
            .append("</head>")
            .append("<data>")
                .append(wellFormattedXmlDataBlock)
            .append("</data>")
            .append("</resp>");
    }
    
    /**
     * Bridges from StringBuffer to String for the pidx builder; a null buffer throws
     * NullPointerException.
     */
    public static StringBuffer xml(int statusCode, String statusMessage, long pidx, StringBuffer wellFormattedXmlDataBlock) {
    	return xml(statusCode, statusMessage, pidx, wellFormattedXmlDataBlock.toString());
    }
    
    /**
     * ActionStatus form of the pidx builder, with desc taken from getDescription().
     */
    public static StringBuffer xml(ActionStatus actionStatus, long pidx, StringBuffer wellFormattedXmlDataBlock) {
    	return xml(actionStatus.inValue(), actionStatus.getDescription(), pidx, wellFormattedXmlDataBlock.toString());
    }
    
    
    /**
     * 
     * 响应xml构造：不带数据
     * 
     * <pre>
     * {@code
     * | <resp>                               |
     * |    <head>                            |
     * |       <status>status</status>        |
     * |       <desc><![CDATA[desc]]></desc>  |
     * |    </head>                           |
     * | </resp>                              |
     * }
     * </pre>
     */
    public static StringBuffer xml(ActionStatus status) {
        // Builds the same envelope as xml(int, String) inline instead of delegating; output is
        // identical for the same code and description.
        return new StringBuffer()
            .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
            .append("<resp>")
            .append("<head>")
                .append("<status>")
                .append(status.inValue())
                .append("</status>")
                .append("<desc><![CDATA[")
                .append(status.getDescription())
                .append("]]></desc>")
            .append("</head>")
            .append("</resp>");
    }
    
    /**
     * 构造json/xml响应，不带数据
     */
    public static StringBuffer message(ActionStatus status, boolean sendJson) {
    	// true gives the JSON status/desc object and false the head-only XML envelope; both use
    	// the status description.
    	if (sendJson) {
    		return json(status);
    	}else {
    		return xml(status);
    	}
    }

    /**
     * 构造json/xml响应，不带数据
     */
    public static StringBuffer message(int statusCode, String statusMessage, boolean sendJson) {
    	// The same switch for a raw code and message; neither branch adds data.
    	if (sendJson) {
    		return json(statusCode, statusMessage);
    	}else {
    		return xml(statusCode, statusMessage);
    	}
    }

}
