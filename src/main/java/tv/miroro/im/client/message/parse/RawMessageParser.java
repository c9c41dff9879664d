/*
 * Turns the decrypted content of one frame into ImMessage objects. The content is read as text
 * holding a JSON array. Each element with a type field goes through DeserializerRegistry, and
 * fillCommonFields then sets the fields every message shares. Failures are logged and skipped per
 * element, so the returned list holds only the messages that were built and is never null.
 */
package tv.miroro.im.client.message.parse;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.crypto.ByteConverter;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.message.deserializer.DeserializerRegistry;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

public class RawMessageParser {

	private static ImLogger logger = ClientConfig.getLogger();

	// 如果rawMessage无法解析，总是返回空列表，并记录日志
	public static List<ImMessage> parse(RawMessage rawMessage) {
		List<ImMessage> list = new ArrayList<ImMessage>();

		if (rawMessage == null) {
			logger.debug("Raw message is null. Could not be decoded.");
			return list;
		}

		// Only protocol 1, as written by MessageEncoder, is understood. Any other value, including
		// the unset -1, yields an empty list.
		if (rawMessage.getProtocol() != 1) {
			logger.warn("Invalid protocol: " + rawMessage.getProtocol());
			return list;
		}

		String jsonString = null;

		try {
			jsonString = ByteConverter.bytesToString(rawMessage.getContent());

			// A top-level value that is not an array throws and lands in the outer catch. The
			// method then returns the list, which is still empty at that point.
			JsonArray messages = new JsonArray(jsonString);

			for (int i = 0; i < messages.length(); i++) {
				// Each element has its own try, so an element that is not an object or fails to
				// deserialize is logged and skipped while later elements are still processed.
				try {
					JsonObject obj = messages.getJsonObject(i);
					if (obj.has("type")) {
						String type = obj.getString("type");
						// A missing targetType counts as 0, which never triggers the registry's
						// unsupported-message fallback.
						int targetType = obj.optInt("targetType", 0);
						
						// 忽略 targetType 为 2 的消息
						if(targetType == 2) {
							continue;
						}

						ImMessageDeserializer deserializer = DeserializerRegistry.get(type, targetType);

						if (deserializer != null) {
							ImMessage msg = deserializer.deserialize(obj);

							if (msg != null) {
								fillCommonFields(msg, obj);
								list.add(msg);
							} else {
								logger.warn("The result is null object by " + "deserializer for type: " + type + ". json object: " + jsonString);
							}
						} else {
							logger.warn("There is no deserializer for type: " + type + ". json object: " + jsonString);
						}
					} else {
						logger.warn("There is no type field in json object: " + jsonString);
					}
				} catch (Exception e) {
					logger.error("Parse IM message error. jsonString: " + jsonString + ". index:" + i, e);
					continue;
				}
			}
		} catch (Exception e) {
			// Unlike the inner catch, this log leaves out the exception itself. jsonString is
			// still null here if the byte conversion failed.
			logger.warn("Parse IM message error. jsonString: " + jsonString);
		}

		return list;
	}

	/**
	 * Runs after deserialize, so these three values replace anything the deserializer set. Absent
	 * fields become an empty string or 0.
	 */
	private static void fillCommonFields(ImMessage msg, JsonObject obj) {
		String imClientId = obj.optString("imClientId", "");
		int targetType = obj.optInt("targetType", 0);
		msg.setImClientId(imClientId);
		msg.setTargetType(targetType);
		msg.setExtraInfo(obj.optString("extraInfo", ""));
	}
}
