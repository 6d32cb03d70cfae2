package com.moengage.plugin.base.inbox.internal;

import com.moengage.core.model.AccountMeta;
import com.moengage.inbox.core.model.InboxData;
import com.moengage.inbox.core.model.InboxMessage;
import com.moengage.plugin.base.inbox.internal.model.MessageData;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The inbox plug-in's library calls, as the host's inbox module makes them: reads the message JS
 * sends (system property "message", {"accountMeta":{"appId"},"data":{...}}), then prints it written
 * back, the inbox JSON JS reads and the unclicked count. The SDK instance for APP_ID is the app's
 * MoEngage initialisation.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxStart {
  public static final String APP_ID = "BELNEVIO_APP";

  @Test
  public void start() throws Exception {
    String message = System.getProperty("message", "{\"accountMeta\":{\"appId\":\"" + APP_ID + "\"},"
        + "\"data\":{\"id\":1,\"campaignId\":\"c1\",\"text\":{\"title\":\"Hi\",\"message\":\"Welcome\"},"
        + "\"action\":[{\"actionType\":\"navigation\",\"navigationType\":\"deepLink\","
        + "\"value\":\"app://home\",\"kvPair\":{}}],\"isClicked\":false,\"receivedTime\":\"2026-12-16T10:00:00.000Z\","
        + "\"expiry\":\"2027-01-16T10:00:00.000Z\",\"payload\":{\"sentTime\":1797415200}}}");

    PayloadTransformer transformer = new PayloadTransformer();
    MessageData data = transformer.inboxMessageFromJson(new JSONObject(message));
    InboxMessage read = data.getInboxMessage();
    System.out.println("message " + transformer.inboxMessageToJson(read));
    System.out.println("inbox " + UtilsKt.inboxDataToJson(
        new InboxData(new AccountMeta(data.getInstanceMeta().getAppId()), List.of(read))));
    System.out.println("count " + UtilsKt.unClickedCountToJson(read.isClicked() ? 0 : 1));
  }
}
