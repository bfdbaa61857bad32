package stubs.dsabroker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A requester inside the DSA broker stand-in, for a person (typed commands) and for tests (Java
 * calls): list, invoke, subscribe, unsubscribe and set on any path of the broker.
 */
public class LocalRequester implements DsaBroker.Requester {
	private final DsaBroker broker;
	private int nextRid = 1;
	private int nextSid = 0;
	private final Map<Integer, BlockingQueue<JSONObject>> streams = new HashMap<>();
	private final Map<Integer, BlockingQueue<Object>> sids = new HashMap<>();
	private final Map<String, Integer> paths = new HashMap<>();

	LocalRequester(DsaBroker broker) {
		this.broker = broker;
	}

	@Override
	public synchronized void sendResponse(JSONObject response) {
		int rid = response.getInt("rid");
		if (rid == 0) {
			JSONArray updates = response.getJSONArray("updates");
			for (int i = 0; i < updates.length(); i++) {
				JSONArray update = updates.getJSONArray(i);
				BlockingQueue<Object> queue = sids.get(update.getInt(0));
				if (queue != null) {
					queue.add(update.get(1));
				}
			}
		} else if (streams.containsKey(rid)) {
			streams.get(rid).add(response);
		}
	}

	/** Every response of the list stream of path, as it comes. */
	public BlockingQueue<JSONObject> list(String path) {
		return request(new JSONObject().put("method", "list").put("path", path));
	}

	/** Every response of the invoke stream; the last one is closed. */
	public BlockingQueue<JSONObject> invoke(String path, JSONObject params) {
		return request(new JSONObject().put("method", "invoke").put("path", path).put("params", params)
				.put("permit", "config"));
	}

	/** The response to set: closed, with an error if it failed. */
	public JSONObject set(String path, Object value) throws InterruptedException {
		return request(new JSONObject().put("method", "set").put("path", path).put("value", value))
				.poll(10, TimeUnit.SECONDS);
	}

	/** Each value update of path. */
	public BlockingQueue<Object> subscribe(String path) {
		BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
		int sid;
		synchronized (this) {
			sid = nextSid++;
			sids.put(sid, queue);
			paths.put(DsaBroker.normalize(path), sid);
		}
		request(new JSONObject().put("method", "subscribe").put("paths",
				new JSONArray().put(new JSONObject().put("path", path).put("sid", sid))));
		return queue;
	}

	public void unsubscribe(String path) {
		Integer sid;
		synchronized (this) {
			sid = paths.remove(DsaBroker.normalize(path));
			if (sid == null) {
				return;
			}
			sids.remove(sid);
		}
		request(new JSONObject().put("method", "unsubscribe").put("sids", new JSONArray().put(sid)));
	}

	/** The first item of the queue that matches, waiting at most the given seconds; else null. */
	public static <T> T await(BlockingQueue<T> queue, Predicate<T> match, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		for (long left = seconds * 1000; left > 0; left = end - System.currentTimeMillis()) {
			T item = queue.poll(left, TimeUnit.MILLISECONDS);
			if (item != null && match.test(item)) {
				return item;
			}
		}
		return null;
	}

	private BlockingQueue<JSONObject> request(JSONObject req) {
		BlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();
		synchronized (this) {
			int rid = nextRid++;
			req.put("rid", rid);
			streams.put(rid, queue);
		}
		broker.request(this, req);
		return queue;
	}

	/**
	 * Typed commands, one a line: list PATH, invoke PATH JSON, subscribe PATH, unsubscribe PATH,
	 * set PATH JSON. What comes back is printed a line at a time.
	 */
	public void console(InputStream in, PrintStream out) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 3);
			if (words.length < 2) {
				if (!line.trim().isEmpty()) {
					out.println("commands: list|subscribe|unsubscribe PATH, invoke|set PATH JSON");
				}
				continue;
			}
			String path = words[1];
			try {
				switch (words[0]) {
				case "list":
					print(list(path), out, "list " + path);
					break;
				case "invoke":
					print(invoke(path, new JSONObject(words.length > 2 ? words[2] : "{}")), out, "invoke " + path);
					break;
				case "set":
					out.println("set " + path + ": " + set(path, new JSONArray("[" + words[2] + "]").get(0)));
					break;
				case "subscribe":
					BlockingQueue<Object> values = subscribe(path);
					Thread t = new Thread(() -> {
						try {
							while (true) {
								out.println(path + " " + values.take());
							}
						} catch (InterruptedException e) {
							return;
						}
					});
					t.setDaemon(true);
					t.start();
					break;
				case "unsubscribe":
					unsubscribe(path);
					break;
				default:
					out.println("unknown command: " + words[0]);
				}
			} catch (Exception e) {
				out.println("error: " + e.getMessage());
			}
		}
	}

	private static void print(BlockingQueue<JSONObject> responses, PrintStream out, String prefix) {
		Thread t = new Thread(() -> {
			try {
				while (true) {
					JSONObject resp = responses.take();
					if (resp.has("error")) {
						out.println(prefix + " error: " + resp.getJSONObject("error").opt("msg"));
					}
					JSONArray updates = resp.optJSONArray("updates");
					for (int i = 0; updates != null && i < updates.length(); i++) {
						out.println(prefix + " " + updates.get(i));
					}
					if ("closed".equals(resp.optString("stream"))) {
						out.println(prefix + " closed");
						return;
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
