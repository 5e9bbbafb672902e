/*
 * Parks objects in a static concurrent map under random UUID keys; popDataHolder removes the
 * entry, so each key returns its object once, then null.
 */
package lordalin.apx.etonin.asmcs.outsidetool;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** 인텐트로 넘기기 큰 데이터를 키로 맡겨 두고 꺼내 씀 */
public class CustomDataHolder {

	private static final ConcurrentHashMap<String, Object> holder = new ConcurrentHashMap<String, Object>();

	public static String putDataHolder(Object data) {
		String key = UUID.randomUUID().toString();
		holder.put(key, data);
		return key;
	}

	public static Object popDataHolder(String key) {
		if (key == null)
			return null;
		return holder.remove(key);
	}
}
