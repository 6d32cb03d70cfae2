/*
 * Exercises the inbox plugin's JSON conversion. UtilsKt builds the inbox and unclicked-count
 * payloads and serialises message lists. PayloadTransformer turns the JS message shape into an
 * InboxMessage and back. PayloadTransformer resolves the SDK instance from the accountMeta appId,
 * so its tests register an instance for "APP" first, and an appId with no instance throws.
 */
package com.moengage.plugin.base.inbox.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.model.InstanceMeta;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.core.model.AccessibilityData;
import com.moengage.core.model.AccountMeta;
import com.moengage.inbox.core.model.InboxData;
import com.moengage.inbox.core.model.InboxMessage;
import com.moengage.inbox.core.model.MediaContent;
import com.moengage.inbox.core.model.TextContent;
import com.moengage.inbox.core.model.actions.Action;
import com.moengage.inbox.core.model.actions.NavigationAction;
import com.moengage.inbox.core.model.enums.ActionType;
import com.moengage.inbox.core.model.enums.MediaType;
import com.moengage.inbox.core.model.enums.NavigationType;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxPluginTest {
  /**
   * A full message as JS sends it: three navigation types, key-value pairs including a number,
   * media with accessibility text and hint, and a payload. The round-trip test compares each of
   * its keys.
   */
  private static final String MESSAGE = "{\"id\":7,\"campaignId\":\"c7\","
      + "\"text\":{\"title\":\"Sale\",\"message\":\"Half price\",\"summary\":\"Today\"},"
      + "\"action\":[{\"actionType\":\"navigation\",\"navigationType\":\"deepLink\",\"value\":\"app://sale\",\"kvPair\":{}},"
      + "{\"actionType\":\"navigation\",\"navigationType\":\"richLanding\",\"value\":\"https://x.example/sale\",\"kvPair\":{\"src\":\"inbox\",\"n\":2}},"
      + "{\"actionType\":\"navigation\",\"navigationType\":\"screenName\",\"value\":\"Offers\",\"kvPair\":{}}],"
      + "\"isClicked\":true,\"receivedTime\":\"2026-12-16T10:00:00.000Z\",\"expiry\":\"2027-01-16T10:00:00.000Z\","
      + "\"tag\":\"promo\",\"payload\":{\"sentTime\":1797415200},\"groupKey\":\"g1\",\"notificationId\":\"n1\","
      + "\"media\":{\"type\":\"image\",\"url\":\"https://x.example/a.png\",\"accessibility\":{\"text\":\"A bag\",\"hint\":\"Opens the offer\"}}}";

  private static JSONObject fromJs(String appId, String message) throws Exception {
    // Wraps the message under "data" next to accountMeta.appId, the envelope inboxMessageFromJson
    // reads.
    return new JSONObject().put("accountMeta", new JSONObject().put("appId", appId)).put("data", new JSONObject(message));
  }

  private static InboxMessage message(long id, List<Action> actions) {
    // Builds a message with campaign id "c" + id, a blank summary, GIF media whose accessibility
    // hint is null, and null group key and notification id.
    return new InboxMessage(id, "c" + id, new TextContent("Sale", "Half price", ""), actions, false, "general",
        "2026-12-16T10:00:00.000Z", "2027-01-16T10:00:00.000Z",
        new MediaContent(MediaType.GIF, "https://x.example/a.gif", new AccessibilityData("A bag", null)),
        new JSONObject(), null, null, new Date(1797415200000L));
  }

  @Test
  public void inboxAndCountAreTheJsonJsReads() throws Exception {
    Action deepLink = new NavigationAction(ActionType.NAVIGATION, NavigationType.DEEP_LINK, "app://sale", Map.of("k", "v"));
    JSONObject json = UtilsKt.inboxDataToJson(new InboxData(new AccountMeta("APP"), List.of(message(7, List.of(deepLink)))));

    // The inbox payload carries the appId and platform "android". Each message keeps its text,
    // actions and media in the JS shape.
    assertEquals("APP", json.getJSONObject("accountMeta").getString("appId"));
    assertEquals("android", json.getJSONObject("data").getString("platform"));
    JSONObject message = json.getJSONObject("data").getJSONArray("messages").getJSONObject(0);
    assertEquals("{\"title\":\"Sale\",\"message\":\"Half price\",\"summary\":\"\"}", message.getJSONObject("text").toString());
    // JSONObject.toString escapes "/" as "\/", so the expected strings carry the escaped form.
    assertEquals("{\"actionType\":\"navigation\",\"navigationType\":\"deepLink\",\"value\":\"app:\\/\\/sale\",\"kvPair\":{\"k\":\"v\"}}",
        message.getJSONArray("action").getJSONObject(0).toString());
    // The null accessibility hint is left out rather than written as null.
    assertEquals("{\"type\":\"gif\",\"url\":\"https:\\/\\/x.example\\/a.gif\",\"accessibility\":{\"text\":\"A bag\"}}",
        message.getJSONObject("media").toString());
    // sentTime holds the same string as the received-time argument, not a value derived from the
    // Date argument.
    assertEquals("2026-12-16T10:00:00.000Z", message.getString("sentTime"));
    // A null group key leaves the key out of the message entirely.
    assertFalse(message.has("groupKey"));
    assertEquals(3, UtilsKt.unClickedCountToJson(3).getLong("unClickedCount"));
  }

  @Test
  public void messageRoundTripsWithItsThreeNavigationActions() throws Exception {
    SdkInstanceManager.INSTANCE.addInstance(new SdkInstance(new InstanceMeta("APP")));
    PayloadTransformer transformer = new PayloadTransformer();

    JSONObject in = new JSONObject(MESSAGE);
    // Converts in, then back out. Every key of the input must come back with the same JSON text,
    // while extra output keys such as sentTime are allowed.
    JSONObject out = transformer.inboxMessageToJson(transformer.inboxMessageFromJson(fromJs("APP", MESSAGE)).getInboxMessage());

    for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
      String key = keys.next();
      // The key is the assertion message, so a mismatch names the field. Comparing toString text
      // handles numbers and nested objects alike.
      assertEquals(key, in.get(key).toString(), out.get(key).toString());
    }
    assertEquals("2026-12-16T10:00:00.000Z", out.getString("sentTime"));
  }

  @Test
  public void aMessageThatCannotBeReadThrows() throws Exception {
    SdkInstanceManager.INSTANCE.addInstance(new SdkInstance(new InstanceMeta("APP")));
    PayloadTransformer transformer = new PayloadTransformer();

    // Changes only the screenName action's type to "share", which inboxMessageFromJson rejects
    // with IllegalArgumentException.
    String share = MESSAGE.replace("\"actionType\":\"navigation\",\"navigationType\":\"screenName\"", "\"actionType\":\"share\",\"navigationType\":\"screenName\"");
    assertThrows(IllegalArgumentException.class, () -> transformer.inboxMessageFromJson(fromJs("APP", share)));
    // An appId with no registered instance throws IllegalStateException instead.
    assertThrows(IllegalStateException.class, () -> transformer.inboxMessageFromJson(fromJs("OTHER_APP", MESSAGE)));
  }

  @Test
  public void messagesThatFailToConvertAreLeftOut() {
    // An Action with no navigation data cannot be converted. Message 2 is dropped and messages 1
    // and 3 keep their order.
    Action bare = new Action(ActionType.NAVIGATION);
    JSONArray messages = UtilsKt.serialiseInboxMessages(List.of(message(1, List.of()), message(2, List.of(bare)), message(3, List.of())));

    assertEquals(2, messages.length());
    assertEquals(1, messages.optJSONObject(0).optLong("id"));
    assertEquals(3, messages.optJSONObject(1).optLong("id"));
  }
}
