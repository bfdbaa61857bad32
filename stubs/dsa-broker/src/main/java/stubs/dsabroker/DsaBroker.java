/*
 * Stand-in for a DSA broker, for running and testing the DSLinks on one machine: no broker is
 * served by a registry. It speaks what the DSLink SDK's client needs (HTTP handshake, WebSocket
 * with JSON frames and acks), lists its own tree (/ and /downstream), and routes list, invoke,
 * set, remove, close, subscribe and unsubscribe between the links connected to it. Auth is not
 * checked. A person or a test requests through LocalRequester (console on standard input).
 *
 * Start: java -jar stubs/dsa-broker/target/dsa-broker.jar [-p <port>]   (default 8100, loopback)
 */
package stubs.dsabroker;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DsaBroker {
	private static final int defaultPort = 8100;
	private static final int maxFrameSize = 16 * 1024 * 1024;

	/** Whoever sends requests to the broker and takes responses back: a link or LocalRequester. */
	interface Requester {
		void sendResponse(JSONObject response);
	}

	/** A stream a requester opened on a link's responder, under the broker's own rid. */
	private static class Stream {
		final Requester requester;
		final int reqRid;
		final Link target;
		final int respRid;

		Stream(Requester requester, int reqRid, Link target, int respRid) {
			this.requester = requester;
			this.reqRid = reqRid;
			this.target = target;
			this.respRid = respRid;
		}
	}

	/** One subscribed path, shared by all its requesters, with the last value seen. */
	private static class Subscription {
		final String linkName;
		final String subPath;
		final int qos;
		int respSid = -1;
		JSONArray last;
		final Map<Requester, Integer> listeners = new LinkedHashMap<>();

		Subscription(String linkName, String subPath, int qos) {
			this.linkName = linkName;
			this.subPath = subPath;
			this.qos = qos;
		}
	}

	/** A connected link: its channel, and the broker's rids and sids on its responder. */
	private class Link implements Requester {
		final String name;
		final Channel channel;
		int msg = 0;
		int nextRid = 1;
		int nextSid = 1;
		final Map<Integer, Stream> streams = new HashMap<>();
		final Map<Integer, Subscription> sids = new HashMap<>();

		Link(String name, Channel channel) {
			this.name = name;
			this.channel = channel;
		}

		void send(String key, JSONObject item) {
			JSONObject frame = new JSONObject();
			frame.put("msg", ++msg);
			frame.put(key, new JSONArray().put(item));
			channel.writeAndFlush(new TextWebSocketFrame(frame.toString()));
		}

		@Override
		public void sendResponse(JSONObject response) {
			send("responses", response);
		}

		int request(JSONObject request) {
			int rid = nextRid++;
			request.put("rid", rid);
			send("requests", request);
			return rid;
		}
	}

	private int port;
	private EventLoopGroup group;
	private Channel serverChannel;
	private final Map<String, Link> links = new LinkedHashMap<>();
	// requester streams: requester -> (its rid -> stream)
	private final Map<Requester, Map<Integer, Stream>> streams = new HashMap<>();
	private final Map<String, Subscription> subscriptions = new HashMap<>();
	// requester -> (its sid -> full path)
	private final Map<Requester, Map<Integer, String>> reqSids = new HashMap<>();
	// open lists of /downstream: requester -> rid
	private final Map<Requester, Integer> downstreamLists = new LinkedHashMap<>();

	public DsaBroker(int port) {
		this.port = port;
	}

	public synchronized void start() throws InterruptedException {
		group = new NioEventLoopGroup(2);
		ServerBootstrap bootstrap = new ServerBootstrap();
		bootstrap.group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(maxFrameSize),
								new Handler());
					}
				});
		serverChannel = bootstrap.bind(InetAddress.getLoopbackAddress(), port).sync().channel();
		port = ((InetSocketAddress) serverChannel.localAddress()).getPort();
		System.err.println(String.format("DSA broker stand-in listening on http://localhost:%d/conn", port));
	}

	public synchronized void stop() {
		if (serverChannel != null) {
			serverChannel.close();
			for (Link link : new ArrayList<>(links.values())) {
				link.channel.close();
			}
			group.shutdownGracefully();
			serverChannel = null;
		}
	}

	/** The port it listens on: the one given, or the one the system chose for 0. */
	public int getPort() {
		return port;
	}

	public LocalRequester newRequester() {
		return new LocalRequester(this);
	}

	/** Names of the links connected now. */
	public synchronized List<String> linkNames() {
		return new ArrayList<>(links.keySet());
	}

	// ---------------------------------------------------------------- connections

	private class Handler extends SimpleChannelInboundHandler<Object> {
		private WebSocketServerHandshaker handshaker;
		private Link link;

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
			if (msg instanceof FullHttpRequest) {
				handleHttp(ctx, (FullHttpRequest) msg);
			} else if (msg instanceof CloseWebSocketFrame) {
				handshaker.close(ctx.channel(), ((CloseWebSocketFrame) msg).retain());
			} else if (msg instanceof PingWebSocketFrame) {
				ctx.writeAndFlush(new PongWebSocketFrame(((WebSocketFrame) msg).content().retain()));
			} else if (msg instanceof TextWebSocketFrame || msg instanceof BinaryWebSocketFrame) {
				// Binary frames are decoded as UTF-8 JSON text here; a DSA broker that chose
				// msgpack for the link reads its binary frames as msgpack.
				String text = ((WebSocketFrame) msg).content().toString(StandardCharsets.UTF_8);
				onFrame(link, new JSONObject(text));
			}
		}

		private void handleHttp(ChannelHandlerContext ctx, FullHttpRequest req) {
			QueryStringDecoder query = new QueryStringDecoder(req.uri());
			String dsId = query.parameters().containsKey("dsId") ? query.parameters().get("dsId").get(0) : "";
			// the link name is the dsId less "-" and the 43 characters of its key hash
			String name = dsId.length() > 44 ? dsId.substring(0, dsId.length() - 44) : dsId;
			if (req.method() == HttpMethod.POST) {
				// The reply holds only wsUri, path and format. A DSA broker's handshake reply also
				// carries its id, public key, tempKey and salt, which a link uses to compute the
				// auth value it sends when it opens the WebSocket. Format is always json here,
				// whatever formats the link offers, where a DSA broker may choose msgpack.
				JSONObject body = new JSONObject();
				body.put("wsUri", "/ws");
				body.put("path", "/downstream/" + name);
				body.put("format", "json");
				FullHttpResponse resp = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
						Unpooled.copiedBuffer(body.toString(), StandardCharsets.UTF_8));
				resp.headers().set("content-type", "application/json");
				HttpUtil.setContentLength(resp, resp.content().readableBytes());
				ctx.writeAndFlush(resp);
			} else {
				String url = "ws://localhost:" + port + query.path();
				handshaker = new WebSocketServerHandshakerFactory(url, null, true, maxFrameSize).newHandshaker(req);
				if (handshaker == null) {
					WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
					return;
				}
				handshaker.handshake(ctx.channel(), req);
				link = connected(name, ctx.channel());
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			if (link != null) {
				disconnected(link);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			System.err.println(String.format("connection error: %s", cause));
			ctx.close();
		}
	}

	private synchronized Link connected(String name, Channel channel) {
		Link old = links.get(name);
		if (old != null) {
			old.channel.close();
			disconnected(old);
		}
		Link link = new Link(name, channel);
		links.put(name, link);
		System.err.println(String.format("link connected: %s", name));
		JSONArray child = new JSONArray().put(name).put(new JSONObject().put("$is", "dslink"));
		for (Map.Entry<Requester, Integer> e : downstreamLists.entrySet()) {
			e.getKey().sendResponse(new JSONObject().put("rid", e.getValue()).put("stream", "open")
					.put("updates", new JSONArray().put(child)));
		}
		// subscriptions made before the link (re)connected go to its responder now
		for (Subscription sub : subscriptions.values()) {
			if (sub.linkName.equals(name)) {
				subscribeOnLink(link, sub);
			}
		}
		return link;
	}

	private synchronized void disconnected(Link link) {
		if (links.get(link.name) != link) {
			return;
		}
		links.remove(link.name);
		System.err.println(String.format("link disconnected: %s", link.name));
		for (Map.Entry<Requester, Integer> e : downstreamLists.entrySet()) {
			e.getKey().sendResponse(new JSONObject().put("rid", e.getValue()).put("stream", "open").put("updates",
					new JSONArray().put(new JSONObject().put("name", link.name).put("change", "remove"))));
		}
		// streams on its responder are closed to their requesters
		for (Stream s : link.streams.values()) {
			streamsOf(s.requester).remove(s.reqRid);
			s.requester.sendResponse(new JSONObject().put("rid", s.reqRid).put("stream", "closed"));
		}
		link.streams.clear();
		for (Subscription sub : link.sids.values()) {
			sub.respSid = -1;
		}
		// and what it requested as a requester is dropped
		Map<Integer, Stream> own = streams.remove(link);
		if (own != null) {
			for (Stream s : own.values()) {
				s.target.streams.remove(s.respRid);
				s.target.send("requests", new JSONObject().put("rid", s.respRid).put("method", "close"));
			}
		}
		Map<Integer, String> sids = reqSids.remove(link);
		if (sids != null) {
			for (String path : sids.values()) {
				removeListener(link, path);
			}
		}
		downstreamLists.remove(link);
	}

	// ---------------------------------------------------------------- messages

	private synchronized void onFrame(Link link, JSONObject frame) {
		if (frame.has("msg")) {
			link.channel.writeAndFlush(new TextWebSocketFrame(new JSONObject().put("ack", frame.getInt("msg")).toString()));
		}
		if (frame.length() == 0) {
			link.channel.writeAndFlush(new TextWebSocketFrame("{}"));
		}
		JSONArray requests = frame.optJSONArray("requests");
		if (requests != null) {
			for (int i = 0; i < requests.length(); i++) {
				request(link, requests.getJSONObject(i));
			}
		}
		JSONArray responses = frame.optJSONArray("responses");
		if (responses != null) {
			for (int i = 0; i < responses.length(); i++) {
				response(link, responses.getJSONObject(i));
			}
		}
	}

	/** A request of a link's requester or of a LocalRequester. */
	synchronized void request(Requester requester, JSONObject req) {
		int rid = req.getInt("rid");
		String method = req.optString("method", null);
		if (method == null) {
			// a continued invoke
			Stream s = streamsOf(requester).get(rid);
			if (s != null) {
				s.target.send("requests", new JSONObject().put("rid", s.respRid).put("params", req.optJSONObject("params")));
			}
			return;
		}
		switch (method) {
		case "subscribe":
			JSONArray paths = req.getJSONArray("paths");
			requester.sendResponse(new JSONObject().put("rid", rid).put("stream", "closed"));
			for (int i = 0; i < paths.length(); i++) {
				JSONObject p = paths.getJSONObject(i);
				subscribe(requester, normalize(p.getString("path")), p.getInt("sid"), p.optInt("qos", 0));
			}
			return;
		case "unsubscribe":
			JSONArray sids = req.getJSONArray("sids");
			for (int i = 0; i < sids.length(); i++) {
				String path = reqSidsOf(requester).remove(sids.getInt(i));
				if (path != null) {
					removeListener(requester, path);
				}
			}
			requester.sendResponse(new JSONObject().put("rid", rid).put("stream", "closed"));
			return;
		case "close":
			if (Integer.valueOf(rid).equals(downstreamLists.get(requester))) {
				downstreamLists.remove(requester);
			}
			Stream s = streamsOf(requester).remove(rid);
			if (s != null) {
				s.target.streams.remove(s.respRid);
				s.target.send("requests", new JSONObject().put("rid", s.respRid).put("method", "close"));
			}
			requester.sendResponse(new JSONObject().put("rid", rid).put("stream", "closed"));
			return;
		default:
			break;
		}
		String path = normalize(req.optString("path", "/"));
		if (method.equals("list") && (path.equals("/") || path.equals("/downstream"))) {
			listOwn(requester, rid, path);
			return;
		}
		String[] target = splitDownstream(path);
		Link link = target == null ? null : links.get(target[0]);
		if (link == null) {
			if (method.equals("list")) {
				requester.sendResponse(new JSONObject().put("rid", rid).put("stream", "open").put("updates", new JSONArray()));
			} else {
				requester.sendResponse(error(rid, "no such node or link not connected: " + path));
			}
			return;
		}
		JSONObject forward = new JSONObject(req.toString());
		forward.put("path", target[1]);
		forward.remove("rid");
		// registered after sending is safe: the link's answer is handled under the same lock
		int respRid = link.request(forward);
		Stream stream = new Stream(requester, rid, link, respRid);
		link.streams.put(respRid, stream);
		streamsOf(requester).put(rid, stream);
	}

	private void listOwn(Requester requester, int rid, String path) {
		JSONArray updates = new JSONArray();
		// The root lists only downstream, and only /downstream/<link>/... paths are routed to
		// links, while a DSA broker's root also holds nodes of its own, such as sys and upstream,
		// which it serves too.
		if (path.equals("/")) {
			updates.put(new JSONArray().put("$is").put("dsa/broker"));
			updates.put(new JSONArray().put("downstream").put(new JSONObject().put("$is", "node")));
		} else {
			updates.put(new JSONArray().put("$is").put("node"));
			for (String name : links.keySet()) {
				updates.put(new JSONArray().put(name).put(new JSONObject().put("$is", "dslink")));
			}
			downstreamLists.put(requester, rid);
		}
		requester.sendResponse(new JSONObject().put("rid", rid).put("stream", "open").put("updates", updates));
	}

	/** A response of a link's responder: handed back under the requester's rid or sid. */
	private void response(Link link, JSONObject resp) {
		int rid = resp.optInt("rid", -1);
		if (rid == 0) {
			JSONArray updates = resp.optJSONArray("updates");
			for (int i = 0; updates != null && i < updates.length(); i++) {
				Object u = updates.get(i);
				JSONArray update;
				if (u instanceof JSONObject) {
					JSONObject o = (JSONObject) u;
					update = new JSONArray().put(o.get("sid")).put(o.opt("value")).put(o.opt("ts"));
				} else {
					update = (JSONArray) u;
				}
				Subscription sub = link.sids.get(update.getInt(0));
				if (sub != null) {
					if (update.length() < 3) {
						// [sid, value] and [sid] gain a timestamp (and a null value)
						update.put(2, timestamp());
					}
					sub.last = update;
					for (Map.Entry<Requester, Integer> l : sub.listeners.entrySet()) {
						sendUpdate(l.getKey(), l.getValue(), update);
					}
				}
			}
			return;
		}
		Stream s = link.streams.get(rid);
		if (s == null) {
			return;
		}
		JSONObject back = new JSONObject(resp.toString());
		back.put("rid", s.reqRid);
		if ("closed".equals(resp.optString("stream"))) {
			link.streams.remove(rid);
			streamsOf(s.requester).remove(s.reqRid);
		}
		s.requester.sendResponse(back);
	}

	private void subscribe(Requester requester, String path, int sid, int qos) {
		// one sid per path per requester: a new sid for a path replaces the old one
		reqSidsOf(requester).values().remove(path);
		reqSidsOf(requester).put(sid, path);
		Subscription sub = subscriptions.get(path);
		if (sub == null) {
			String[] target = splitDownstream(path);
			if (target == null) {
				return;
			}
			sub = new Subscription(target[0], target[1], qos);
			subscriptions.put(path, sub);
			Link link = links.get(target[0]);
			if (link != null) {
				subscribeOnLink(link, sub);
			}
		}
		sub.listeners.put(requester, sid);
		if (sub.last != null) {
			sendUpdate(requester, sid, sub.last);
		}
	}

	private void subscribeOnLink(Link link, Subscription sub) {
		sub.respSid = link.nextSid++;
		link.sids.put(sub.respSid, sub);
		link.request(new JSONObject().put("method", "subscribe").put("paths",
				new JSONArray().put(new JSONObject().put("path", sub.subPath).put("sid", sub.respSid).put("qos", sub.qos))));
	}

	private void removeListener(Requester requester, String path) {
		Subscription sub = subscriptions.get(path);
		if (sub == null) {
			return;
		}
		sub.listeners.remove(requester);
		if (sub.listeners.isEmpty()) {
			subscriptions.remove(path);
			Link link = links.get(sub.linkName);
			if (link != null && sub.respSid >= 0) {
				link.sids.remove(sub.respSid);
				link.request(new JSONObject().put("method", "unsubscribe").put("sids", new JSONArray().put(sub.respSid)));
			}
		}
	}

	private static void sendUpdate(Requester requester, int sid, JSONArray update) {
		JSONArray row = new JSONArray().put(sid).put(update.get(1)).put(update.get(2));
		requester.sendResponse(new JSONObject().put("rid", 0).put("updates", new JSONArray().put(row)));
	}

	private Map<Integer, Stream> streamsOf(Requester requester) {
		return streams.computeIfAbsent(requester, r -> new HashMap<>());
	}

	private Map<Integer, String> reqSidsOf(Requester requester) {
		return reqSids.computeIfAbsent(requester, r -> new HashMap<>());
	}

	private static JSONObject error(int rid, String msg) {
		return new JSONObject().put("rid", rid).put("stream", "closed")
				.put("error", new JSONObject().put("msg", msg).put("detail", msg));
	}

	/** [link name, path on the link] of /downstream/name/..., else null. */
	private static String[] splitDownstream(String path) {
		if (!path.startsWith("/downstream/")) {
			return null;
		}
		String rest = path.substring("/downstream/".length());
		int slash = rest.indexOf('/');
		return slash < 0 ? new String[] { rest, "/" } : new String[] { rest.substring(0, slash), rest.substring(slash) };
	}

	static String normalize(String path) {
		return "/" + path.replaceAll("/+", "/").replaceAll("^/|/$", "");
	}

	static String timestamp() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
	}

	public static void main(String[] args) throws Exception {
		int port = defaultPort;
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("-p") || args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			}
		}
		DsaBroker broker = new DsaBroker(port);
		broker.start();
		broker.newRequester().console(System.in, System.out);
	}
}
