// Part of the backend stand-in (see Backend): the little JSON it needs to read its seed file and write its replies.
package sjkd.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String s) {
		return new Json(s).value();
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(i))) i++;
		return s.charAt(i);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			if (next() == '}') { i++; return m; }
			do {
				next();
				String k = (String) value();
				next();
				i++;
				m.put(k, value());
			} while (next() == ',' && ++i > 0);
			i++;
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			if (next() == ']') { i++; return l; }
			do {
				l.add(value());
			} while (next() == ',' && ++i > 0);
			i++;
			return l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			i++;
			while ((c = s.charAt(i++)) != '"') {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
					else if (c == 'n') c = '\n';
					else if (c == 't') c = '\t';
				}
				b.append(c);
			}
			return b.toString();
		}
		throw new IllegalArgumentException("seed: only objects, arrays and strings, at " + i);
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				str(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			for (Object o : (Collection<?>) v) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				write(o, b);
			}
			b.append(']');
		} else if (v == null || v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			str(v.toString(), b);
		}
	}

	private static void str(String s, StringBuilder b) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}
}
