/*
 * Stand-in for iSocket gateways (devices), which can't be had here. Each JSON line typed on its
 * standard input is encrypted with the project's ISocketCodec and published to
 * isockets/Device/<devID> (the message's devID); every command received on isockets/Web/# is
 * printed decrypted. A report without a top-level devID goes to its first devArray entry's.
 *
 * Start: java -jar stubs/isocket-gateway/target/isocket-gateway.jar [-b tcp://localhost:1883]
 */
package stubs.isocketgateway;

import com.cisco.dslink.isocket.data.ISocketCodec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class ISocketGateway {

	public static void main(String[] args) throws Exception {
		String broker = args.length > 1 && args[0].equals("-b") ? args[1] : "tcp://localhost:1883";
		ISocketCodec codec = new ISocketCodec();
		MqttClient client = new MqttClient(broker, "isocket-gateway-" + UUID.randomUUID(), new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setAutomaticReconnect(true);
		client.connect(options);
		client.subscribe("isockets/Web/#", (topic, message) -> System.out.println(String.format("%s: %s", topic,
				codec.decrypt(new String(message.getPayload(), StandardCharsets.UTF_8)))));
		System.out.println(String.format("iSocket gateway stand-in on %s: type JSON messages, one a line", broker));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				continue;
			}
			try {
				JSONObject json = new JSONObject(line);
				// a report names its device inside devArray
				String devId = json.has("devID") ? json.getString("devID")
						: json.getJSONArray("devArray").getJSONObject(0).getString("devID");
				String topic = "isockets/Device/" + devId;
				client.publish(topic, codec.encrypt(line.trim()).getBytes(StandardCharsets.UTF_8), 0, false);
				System.out.println(String.format("published to %s", topic));
			} catch (Exception e) {
				System.out.println(String.format("not sent: %s", e.getMessage()));
			}
		}
	}
}
