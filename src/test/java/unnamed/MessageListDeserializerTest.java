/*
 * Parses a raw message-list body through Gson with MessageListDeserializer registered for
 * BaseResponse, then checks the WiderMessageResponse it yields. A string content must land in
 * contentStr and leave content null. Object content for types 2 and 3 must map into the nested
 * comment and video fields. A JSON null cursor must come back as an empty string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvozo.wide.framework.db.entity.BaseResponse;
import com.renvozo.wide.framework.db.entity.message.WiderMessage;
import com.renvozo.wide.framework.db.entity.message.WiderMessageResponse;
import java.util.List;
import org.junit.Test;

/** The message list's raw body: a type-1 text keeps its text in contentStr, other types map whole. */
public class MessageListDeserializerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void textCommentAndLikeMessagesAreParsed() {
        // One from_user object is reused for every message and for the video's user, so a single
        // nickname check covers the shape they share.
        String user = "{\"uid\":1002,\"nickname\":\"Bo\"}";
        // Three messages cover each branch: id 5 is type 1 with a plain string content, id 6 is
        // type 2 with a comment object, and id 7 is type 3 with a video object; the meta block
        // beside response is never asserted.
        String json = "{\"meta\":{\"code\":0,\"msg\":\"\",\"error\":\"\",\"request_uri\":\"/message/get_list.json\",\"sig\":true},"
                + "\"response\":{\"cursor\":\"20\",\"messages\":["
                + "{\"id\":5,\"type\":1,\"content\":\"Welcome\",\"extra\":null,\"from_user\":" + user
                + ",\"is_readed\":0,\"is_official\":1,\"created_at\":100},"
                + "{\"id\":6,\"type\":2,\"content\":{\"comment\":{\"id\":9,\"content\":\"Lovely!\"}},\"from_user\":" + user
                + ",\"is_readed\":1,\"is_official\":0,\"created_at\":200},"
                + "{\"id\":7,\"type\":3,\"content\":{\"video\":{\"video_id\":\"v1\",\"cover_url\":\"http://c/v1.jpg\",\"user\":" + user
                + "}},\"from_user\":" + user + ",\"is_readed\":0,\"is_official\":0,\"created_at\":300}]}}";
        // The adapter is registered for the raw BaseResponse class, so fromJson must be asked for
        // BaseResponse.class itself for it to run.
        Gson gson = new GsonBuilder().registerTypeAdapter(BaseResponse.class, new MessageListDeserializer()).create();

        // The raw class carries no generic argument, so the unchecked cast relies on the
        // deserializer having filled the payload with a WiderMessageResponse.
        WiderMessageResponse response = ((BaseResponse<WiderMessageResponse>) gson.fromJson(json, BaseResponse.class)).getResponse();
        List<WiderMessage> messages = response.getMessages();

        assertEquals("20", response.getCursor());
        assertEquals("Welcome", messages.get(0).getContentStr());
        // The string text goes only to contentStr; the object-typed content field stays null.
        assertNull(messages.get(0).getContent());
        // is_official keeps its raw integer value 1.
        assertEquals(1, messages.get(0).is_official());
        assertEquals("Lovely!", messages.get(1).getContent().getComment().getContent());
        assertEquals("Bo", messages.get(1).getFrom_user().getNickname());
        assertEquals(3, messages.get(2).getType());
        assertEquals("v1", messages.get(2).getContent().getVideo().getVideo_id());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLastPageWithANullCursorHasAnEmptyCursor() {
        // This is the first body's text message alone, but cursor is JSON null, as a last page
        // would send it.
        String json = "{\"meta\":{\"code\":0,\"msg\":\"\",\"error\":\"\",\"request_uri\":\"/message/get_list.json\",\"sig\":true},"
                + "\"response\":{\"cursor\":null,\"messages\":[{\"id\":5,\"type\":1,\"content\":\"Welcome\",\"extra\":null,"
                + "\"from_user\":{\"uid\":1002,\"nickname\":\"Bo\"},\"is_readed\":0,\"is_official\":1,\"created_at\":100}]}}";
        Gson gson = new GsonBuilder().registerTypeAdapter(BaseResponse.class, new MessageListDeserializer()).create();

        WiderMessageResponse response = ((BaseResponse<WiderMessageResponse>) gson.fromJson(json, BaseResponse.class)).getResponse();

        // The deserializer must turn the null cursor into an empty string; a null here fails the
        // assertion.
        assertEquals("", response.getCursor());
        assertEquals("Welcome", response.getMessages().get(0).getContentStr());
    }
}
