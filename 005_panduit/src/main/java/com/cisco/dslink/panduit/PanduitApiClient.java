/*
 * Polls a sensor HTTP API on a single-thread schedule and puts each returned sensor record into
 * the module's input queue. startImpl schedules the job built by createApiClientJob. Each run
 * reuses the cached token or fetches one with queryToken, then passes it to querySensorList and
 * queues every JSON object found under the Result key. processImpl turns each queued record into
 * one PanduitSensorData. Each failure stage sets its own PanduitStatus through updateStatus, and
 * the polling thread shares the token and executor fields with whoever calls start and stop.
 */
package com.cisco.dslink.panduit;

import com.cisco.common.utils.HttpClientImpl;
import com.cisco.dslink.module.AbstractDSLinkInModule;
import com.cisco.dslink.panduit.data.PanduitSensorData;
import com.cisco.dslink.panduit.data.PanduitSensorDataFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.json.JSONArray;
import org.json.JSONObject;

public class PanduitApiClient extends AbstractDSLinkInModule<PanduitApiData, PanduitSensorData> {

	private static final Logger LOGGER = LogManager.getLogger(PanduitApiClient.class);

	/**
	 * Path segments and JSON key of the API: the token call goes to json/GetAuthToken, the sensor
	 * call to json/SensorList/<token>, and both answers carry their payload under Result.
	 */
	private static final String ApiPathPrefix = "json";
	private static final String GetTokenApiPath = "GetAuthToken";
	private static final String GetSensorListApiPath = "SensorList";
	private static final String UsernameParamKey = "username";
	private static final String PasswordParamKey = "password";
	private static final String ResultKey = "Result";

	/**
	 * Values written to the status node; Connected is set only after a sensor list yields at least
	 * one object, not when a token is obtained.
	 */
	public enum PanduitStatus {
		Stopped, Connected, ConnectionRefused, NoSensorData, NoToken, AuthorizationFailed, SystemError
	};

	private PanduitApiServerConfig config;
	/**
	 * Non-null only between startImpl and stopImpl; volatile because updateStatus reads it on the
	 * polling thread while stopImpl clears it from another thread.
	 */
	private volatile ScheduledExecutorService executor;
	/**
	 * Cached between polls so the token is requested only once; querySensorList clears it when the
	 * sensor call stops returning a Result array.
	 */
	private String token;

	public PanduitApiClient(String name, BlockingQueue<PanduitSensorData> dataQueue, int threadNum, Node statusNode,
	                        PanduitApiServerConfig config) {
		super(name, dataQueue, threadNum, statusNode);
		this.config = config;
		this.token = null;
		this.executor = null;
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected void initImpl() throws Exception {
		updateStatus(PanduitStatus.Stopped);
	}

	@Override
	protected void startImpl() throws Exception {
		// The null check keeps a second start from scheduling a second polling job. With a fixed
		// delay, the next poll begins interval seconds after the previous one finishes, so polls
		// never overlap; an interval of zero or less makes scheduleWithFixedDelay throw
		// IllegalArgumentException.
		if (this.executor == null) {
			this.executor = Executors.newScheduledThreadPool(1);
			this.executor.scheduleWithFixedDelay(createApiClientJob(),
			                                     0,
			                                     getConfig().getInterval(),
			                                     TimeUnit.SECONDS);
		}
	}

	@Override
	protected void stopImpl() {
		// shutdown lets a poll in progress finish but starts no new one; nulling the field makes
		// updateStatus drop that poll's later statuses, so the Stopped set below stays visible.
		if (this.executor != null) {
			this.executor.shutdown();
			this.executor = null;
		}
		updateStatus(PanduitStatus.Stopped);
	}

	@Override
	protected void closeImpl() {
	}

	@Override
	protected List<PanduitSensorData> processImpl(PanduitApiData rawData) {
		// Each queued record becomes exactly one sensor data item, tagged with this client's name
		// and the config id derived from model, host and port.
		PanduitSensorData data = PanduitSensorDataFactory.create(getName(), getConfig().getId(), rawData.getJSON(), rawData.getTimestamp());
		return Arrays.asList(data);
	}

	/**
	 * queried Panduit sensor data from server periodly by API
	 * @return the job to query Panduit sensor data
	 */
	private Runnable createApiClientJob() {
		return new Runnable() {
			@Override
			public void run() {
				// If no token is cached and queryToken fails, queryToken has already set the
				// failure status and this run queues nothing.
				String token = null;
				if (getToken() != null) {
					token = getToken();
				} else {
					token = queryToken();
				}
				if (token != null) {
					setToken(token);
					List<PanduitApiData> dataArray = querySensorList(token);
					if (dataArray != null) {
						for (PanduitApiData data : dataArray) {
							// On interrupt the flag is restored rather than swallowed, so the
							// executor thread can still see it.
							try {
								getInQueue().put(data);
								incrInCount();
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					}
				}
			}
		};
	}

	/**
	 * query Panduit sensor token from server with API
	 * @return Panduit token
	 */
	private String queryToken() {
		HttpClientImpl client;
		try {
			// The credentials go out as username and password query parameters on a GET request.
			client = HttpClientImpl.custom()
			                       .enableHttps(getConfig().isHttps())
			                       .setHost(getConfig().getHost())
			                       .setPort(getConfig().getPort())
			                       .setPath(Arrays.asList(ApiPathPrefix, GetTokenApiPath))
			                       .appendQueryParams(UsernameParamKey, getConfig().getUsername())
			                       .appendQueryParams(PasswordParamKey, getConfig().getPassword())
			                       .build();
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().error(String.format("'%s' build '%s' API client for %s: %s",
			                                getName(),
			                                GetTokenApiPath,
			                                getConfig().getName(),
			                                e.getMessage()));
			updateStatus(PanduitStatus.SystemError);
			return null;
		}

		// Each stage maps its failure to its own status: a builder error gives SystemError, a
		// failed request gives ConnectionRefused, and a body that does not parse or lacks a Result
		// string gives NoToken; each of these returns null.
		String result;
		try {
			result = client.doGetRequest();
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().error(String.format("'%s' query '%s' API of %s: %s",
			                                getName(),
			                                GetTokenApiPath,
			                                getConfig().getName(),
			                                e.getMessage()));
			updateStatus(PanduitStatus.ConnectionRefused);
			return null;
		}

		String token;
		try {
			JSONObject json = new JSONObject(result);
			token = json.getString(ResultKey);
			getLogger().info(String.format("'%s' queried token from %s",
			                               getName(),
			                               getConfig().getName()));
		} catch (Exception e) {
			getLogger().error(String.format("'%s' invalid result of '%s' API from %s: %s, %s",
			                                getName(),
			                                GetTokenApiPath,
			                                getConfig().getName(),
			                                e.getMessage(),
			                                result));
			updateStatus(PanduitStatus.NoToken);
			return null;
		}
		return token;
	}

	/**
	 * query Panduit sensor data list from server with API
	 * @param token auth token from the server
	 * @return Panduit sensor data list
	 */
	private List<PanduitApiData> querySensorList(String token) {
		HttpClientImpl client;
		try {
			// The token is sent as the last path segment, not as a query parameter.
			client = HttpClientImpl.custom()
			                       .enableHttps(getConfig().isHttps())
			                       .setHost(getConfig().getHost())
			                       .setPort(getConfig().getPort())
			                       .setPath(Arrays.asList(ApiPathPrefix, GetSensorListApiPath, token))
			                       .build();
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().error(String.format("'%s' build '%s' API client for %s: %s",
			                                getName(),
			                                GetSensorListApiPath,
			                                getConfig().getName(),
			                                e.getMessage()));
			updateStatus(PanduitStatus.SystemError);
			return null;
		}

		String result;
		try {
			result = client.doGetRequest();
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().error(String.format("'%s' query '%s' API of %s: %s",
			                                getName(),
			                                GetSensorListApiPath,
			                                getConfig().getName(),
			                                e.getMessage()));
			updateStatus(PanduitStatus.ConnectionRefused);
			return null;
		}

		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			getLogger().error(String.format("'%s' invalid result of '%s' API from %s: %s, %s",
			                                getName(),
			                                GetSensorListApiPath,
			                                getConfig().getName(),
			                                e.getMessage(),
			                                result));
			updateStatus(PanduitStatus.NoSensorData);
			return null;
		}

		// A body that parses but has no Result array is treated as a rejected token: the cached
		// token is cleared so the next run asks for a new one.
		JSONArray rawArray;
		try {
			rawArray = json.getJSONArray(ResultKey);
		} catch (Exception e) {
			getLogger().error(String.format("'%s' authorization failed of '%s' API from %s: %s, %s",
			                                getName(),
			                                GetSensorListApiPath,
			                                getConfig().getName(),
			                                e.getMessage(),
			                                result));
			updateStatus(PanduitStatus.AuthorizationFailed);
			setToken(null);
			return null;
		}

		List<PanduitApiData> dataArray = new ArrayList<>();
		// The receive time is taken once before the loop, so every record from the same response
		// carries the same timestamp.
		long receiveTime = System.currentTimeMillis();
		Iterator<Object> iter = rawArray.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Items that are not JSON objects are logged and skipped; for Result [{...}, 5] one
			// record is kept and the status becomes Connected.
			if (obj instanceof JSONObject) {
				getLogger().info(String.format("'%s' queried sensor info from %s: %s",
				                               getName(),
				                               getConfig().getName(),
				                               obj.toString()));
				dataArray.add(new PanduitApiData(getConfig().getName(), (JSONObject) obj, receiveTime));
			} else {
				getLogger().error(String.format("'%s' invalid array item in the '%s' API result from %s: %s",
				                                getName(),
				                                GetSensorListApiPath,
				                                getConfig().getName(),
				                                obj.toString()));
			}
		}

		// An array with no usable object still returns an empty list, not null, so the caller
		// queues nothing but keeps the token.
		if (dataArray.isEmpty()) {
			getLogger().error(String.format("'%s' no valid array item in the '%s' API result from %s: %s",
			                                getName(),
			                                GetSensorListApiPath,
			                                getConfig().getName(),
			                                rawArray.toString()));
			updateStatus(PanduitStatus.NoSensorData);
		} else {
			updateStatus(PanduitStatus.Connected);
		}
		return dataArray;
	}

	private PanduitApiServerConfig getConfig() {
		return this.config;
	}

	private void updateStatus(PanduitStatus status) {
		// Once stopped, a poll still finishing leaves the Stopped status as it is.
		if (this.executor == null && status != PanduitStatus.Stopped) {
			return;
		}
		if (getStatusNode() != null) {
			Value value = new Value(status.toString());
			setStatus(value);
		}
	}

	private void setToken(String token) {
		this.token = token;
	}

	private String getToken() {
		return this.token;
	}
}
