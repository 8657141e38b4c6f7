/*
 * Base for handlers that take a JSON web message and report handling.
 */
package unnamed;

import org.json.JSONObject;

/**
 * web端消息数据处理的基类
 */

public abstract class WebMessageHandler {
    public abstract boolean handle(JSONObject json);
}
