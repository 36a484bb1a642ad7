package cn.net.fendario.xrbridge.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Map;

/**
 * JSON text to and from the entity classes. Keys are the bean property names of the accessors
 * (setRcode reads "rcode", getCpu_api writes "cpu_api"); public fields count as properties too.
 * Unknown keys are skipped and absent keys leave the default value. List setters take their
 * element type from the generic type of the setter.
 */
public class JsonUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
	}

	public static String serialize(Object obj) throws Exception {
		return mapper.writeValueAsString(obj);
	}

	/**
	 * @param classMap unused; every caller passes null (element types come from the setters)
	 * @throws Exception "JSONException:" followed by the text, when the text does not map onto cls
	 */
	public static <T> T deserializeObject(String json, Class<T> cls, Map<String, Class<?>> classMap)
			throws Exception {
		T obj;
		try {
			obj = mapper.readValue(json, cls);
		} catch (Exception e) {
			throw new Exception("JSONException:" + json, e);
		}
		if (obj == null) {
			// the text "null"
			throw new Exception("JSONException:" + json);
		}
		return obj;
	}
}
